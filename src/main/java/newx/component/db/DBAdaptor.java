/*
 * Base for database adaptors. The constructor builds an SQLiteOpenHelper through
 * DBOpenHelperFactory, and open() lazily fills the protected db field that subclasses use. close()
 * releases that handle, and destroy() closes both the handle and the helper.
 */
package newx.component.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 功能描述：数据库操作的适配器基类，公共的数据库操作接口
 */
public abstract  class DBAdaptor {

    protected SQLiteDatabase db;
    private DBOpenHelperFactory.DBOpenHelper dbOpenHelper;

    protected DBAdaptor(String dbName, int dbCreateResId, int dbVersion) {
        // 创建数据库操作助手对象，构造函数本身非常快；真正打开数据库在 open() 中通过 getWritableDatabase() 进行，可能较耗时。
        dbOpenHelper = new DBOpenHelperFactory().create(dbName, dbCreateResId, dbVersion);
    }

    /**
     * 获取访问数据库访问权限：以可读写的方式打开数据库
     */
    protected void open() {
        if(db == null)
        {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    protected void close() {
        if(db != null) {
            db.close();
            // Resetting to null lets the next open() obtain a fresh writable handle instead of
            // reusing a closed one.
            db = null;
        }
    }


    public void destroy() {

        close();
        dbOpenHelper.close();
    }
}
