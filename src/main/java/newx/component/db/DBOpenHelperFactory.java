/*
 * Builds SQLiteOpenHelper instances that run a raw SQL script resource both when a database is
 * created and when its version number rises. create stores the application context and the
 * script's resource ID in factory fields. The inner helper reads those fields later, because
 * onCreate and onUpgrade are only invoked when SQLite first opens the database. The same script
 * runs for creation and for upgrade, so during an upgrade it executes against the existing
 * database.
 */
package newx.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import newx.app.Config;

public class DBOpenHelperFactory {

    /**
     * Set by create and read by the non-static inner helper when SQLite opens the database.
     * Calling create again on the same factory changes the script that an earlier, not yet opened
     * helper will run.
     */
    private Context context;
    private int resourceID;

    public DBOpenHelper create(String databaseName, int dbCreateResID, int version){

        context = Config.getAppContext();
        this.resourceID = dbCreateResID;

        return new DBOpenHelper(context, databaseName, version);
    }

    class DBOpenHelper extends SQLiteOpenHelper{

        public  DBOpenHelper(Context context, String dbFileName, int version) {
            super(context, dbFileName, null, version);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            Log.i("DBOpenHelper", "初始化数据库...");

            DODBOperation(db);
        }

        @Override
        public final  void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("DBOpenHelper", "更新数据库...");

            DODBOperation(db);
        }

    /**
     * 逐行读取SQL脚本资源，忽略空行和以#开头的注释行，遇到分号即执行一条语句
     */
    private void DODBOperation(SQLiteDatabase db) {

        InputStream inputStream;
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader;
        String line;

        inputStream = context.getResources().openRawResource(resourceID);
        inputStreamReader = new InputStreamReader(inputStream);
        bufferedReader = new BufferedReader(inputStreamReader);

        try
        {
            StringBuilder stringBuilder = new StringBuilder();
            while((line = bufferedReader.readLine())!=null)
            {
                line = line.trim();

                if(TextUtils.isEmpty(line) || line.startsWith("#"))
                {
                    continue;
                }
                // Only the text up to and including the first semicolon is kept, and anything
                // after it on that line is dropped. Example: the line "CREATE TABLE a(x); extra"
                // executes any earlier buffered lines followed by "CREATE TABLE a(x);".
                int semicolonIndex = line.indexOf(';');

                if(semicolonIndex >= 0)
                {
                    line = line.substring(0, semicolonIndex + 1);
                    stringBuilder.append(line).append('\n');
                    // execSQL runs a single statement, so the buffer is flushed at each semicolon
                    // and then started afresh for the next statement.
                    db.execSQL(stringBuilder.toString());
                    stringBuilder = new StringBuilder();
                }
                else
                {
                    stringBuilder.append(line).append('\n');
                }
            }
            // Flushes a final statement that has no closing semicolon, so a script whose last line
            // lacks one still executes it.
            if(stringBuilder.length() > 0)
            {
                db.execSQL(stringBuilder.toString());
            }
        } catch (IOException e) {
        }
        finally {
            try
            {
                inputStream.close();
                inputStreamReader.close();
                bufferedReader.close();
            }
            catch(IOException e)
            {
            }
        }
    }
    }


}
