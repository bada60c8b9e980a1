/*
 * Lets a user rate a finished order and post the review. The user sets three 1–5 star scores, says
 * whether a photo was real, types up to 500 characters and picks up to four images, which pass
 * through CropActivity. Submitting first posts the scores and text. On success,
 * JcUtil.getCommentId delivers the new comment id to the handler, and the handler then uploads
 * each chosen image in its own request. Stars, the photo answer, the path slots and the current
 * slot are shared fields, filled by clicks and activity results and read at submit time.
 */
package com.mibezo.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.data.Obj;
import com.mibezo.c.dialog.PhotoDialog;
import com.mibezo.c.lib.HttpHelper;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.util.JcUtil;
import com.mibezo.c.util.NativeImageLoader;
import com.mibezo.c.util.Session;
import com.mibezo.c.util.Tools;
import com.mibezo.c.util.UIUtils;
import com.mibezo.c.util.Urls;
import newx.util.Utils;
import com.mibezo.c.widget.CustomProgress;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentAddActivity extends Activity implements View.OnClickListener{
    /**
     * Request code used when starting CropActivity; its result carries the cropped image path in
     * the "data" extra.
     */
    protected static final int CROP_PIC = 99;
    private EditText comment;
    private TextView count;
    /**
     * Set to "good" by comment(1) in onCreate.
     */
    private String rank = "good";
    private String order_id;
    
    /**
     * Number of image slots, matching the pic0..pic3 views and the path array.
     */
    private final int COUNT = 4;
    /**
     * Maximum comment length in characters, enforced both while typing and again in submit.
     */
    private final int LENGTH = 500;
    
    private RoundedImageView[] pic = new RoundedImageView[COUNT];
    /**
     * Index of the image slot being filled; loadImage sets it, and the crop result reads it later
     * to know which slot to update.
     */
    private int current;
    /**
     * Fixed file name under the public DCIM directory, read back when request code 1 returns.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    
    private LinearLayout photo_true_layout, photo_false_layout;
    private ImageView[] isTruePhoto = new ImageView[2];
    
    private ImageView[] serveLevel = new ImageView[5];
    private ImageView[] serveAttitude = new ImageView[5];
    private ImageView[] paceEnvironment = new ImageView[5];
    
    /**
     * 0 means not yet rated, and submit refuses to send while any of the three is 0; otherwise
     * each holds 1 to 5.
     */
    private int star_service = 0, star_attitude = 0, star_environment = 0;
    /**
     * -1 means unanswered, which blocks submit; 1 is set by the "true" layout and 0 by the "false"
     * layout, and the value is sent as is_real_avatar.
     */
    private int photo_is_true = -1;
    
    /**
     * Cropped image paths by slot index; empty or null entries are skipped when drawing slots and
     * when uploading.
     */
    private String[] path = new String[COUNT];
    
    /**
     * Created on the main thread, so handleMessage runs there; it receives the comment id found
     * after the text review was posted.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            String comment_id = bd.getString("comment_id");
            // Ends the spinner that submit's request left running after a code 0 reply.
            CustomProgress.getInstance().hideProgress();
            submitImg(comment_id);
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_add);
        order_id = getIntent().getStringExtra("order_id");
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.submit).setVisibility(View.INVISIBLE);
        init();
        // Starts with the rank set to "good".
        comment(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reads the photo from the fixed DCIM file rather than from the returned
        // intent, so that file must already hold the new picture.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (Tools.hasSdcard()) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File tempFile = new File(path,IMAGE_FILE_NAME);
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
                    // A ratio of 1 asks CropActivity for a square crop, matching the square slots
                    // built in init.
                    intent.putExtra("ratio", 1f);
                    startActivityForResult(intent, CROP_PIC);    
                }else{
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 2) {
            // Request code 2 takes the picked image's Uri from the result intent.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, CropActivity.class);
                intent.setDataAndType(data.getData(), "image/*");
                intent.putExtra("ratio", 1f);    
                startActivityForResult(intent, CROP_PIC);   
            }
        } else if (resultCode == RESULT_OK && requestCode == CROP_PIC) {
            // Cropped result: store the path in the slot chosen in loadImage, redraw the add
            // placeholder, then load the bitmap into that slot.
            String val = data.getExtras().getString("data");
            path[current] = val;
            
            // showAddImg only moves the add icon and hides later slots; the filled slot gets its
            // picture from the loader callback below.
            showAddImg(pic);
            NativeImageLoader.getInstance().loadNativeImage(val, new NativeImageLoader.NativeImageCallBack(){
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // Reads current when the callback fires, not when it was registered.
                    pic[current].setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_comment_add:
                submit();
                break;
            case R.id.pic0:
                loadImage(0);
                break;
            case R.id.pic1:
                loadImage(1);
                break;
            case R.id.pic2:
                loadImage(2);
                break;
            case R.id.pic3:
                loadImage(3);
                break;

            case R.id.photo_true_layout:
                isTruePhoto[0].setImageResource(R.drawable.photo_true_press);
                isTruePhoto[1].setImageResource(R.drawable.photo_true_normal);
                photo_is_true = 1;
                break;
            case R.id.photo_false_layout:
                isTruePhoto[1].setImageResource(R.drawable.photo_true_press);
                isTruePhoto[0].setImageResource(R.drawable.photo_true_normal);
                photo_is_true = 0;
                break;
                
            case R.id.serve_level1:
                // Selecting star n lights indices 0..n-1. For example, serve_level3 lights indices
                // 0, 1 and 2, resets 3 and 4 to normal, and sets star_service to 3. The same
                // pattern repeats for attitude and environment.
                for (int i = 0; i < serveLevel.length; i++) {
                    serveLevel[i].setImageResource((i) <= 0 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_service = 1;
                }
                break;
            case R.id.serve_level2:
                for (int i = 0; i < serveLevel.length; i++) {
                    serveLevel[i].setImageResource((i) <= 1 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_service = 2;
                }
                break;
            case R.id.serve_level3:
                for (int i = 0; i < serveLevel.length; i++) {
                    serveLevel[i].setImageResource((i) <= 2 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_service = 3;
                }
                break;
            case R.id.serve_level4:
                for (int i = 0; i < serveLevel.length; i++) {
                    serveLevel[i].setImageResource((i) <= 3 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_service = 4;
                }
                break;
            case R.id.serve_level5:
                for (int i = 0; i < serveLevel.length; i++) {
                    serveLevel[i].setImageResource((i) <= 4 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_service = 5;
                }
                break;
                
            case R.id.serve_attitude1:
                for (int i = 0; i < serveAttitude.length; i++) {
                    serveAttitude[i].setImageResource((i) <= 0 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_attitude = 1;
                }
                break;
            case R.id.serve_attitude2:
                for (int i = 0; i < serveAttitude.length; i++) {
                    serveAttitude[i].setImageResource((i) <= 1 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_attitude = 2;
                }
                break;
            case R.id.serve_attitude3:
                for (int i = 0; i < serveAttitude.length; i++) {
                    serveAttitude[i].setImageResource((i) <= 2 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_attitude = 3;
                }
                break;
            case R.id.serve_attitude4:
                for (int i = 0; i < serveAttitude.length; i++) {
                    serveAttitude[i].setImageResource((i) <= 3 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_attitude = 4;
                }
                break;
            case R.id.serve_attitude5:
                for (int i = 0; i < serveAttitude.length; i++) {
                    serveAttitude[i].setImageResource((i) <= 4 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_attitude = 5;
                }
                break;
            
            case R.id.pace_environment1:
                for (int i = 0; i < paceEnvironment.length; i++) {
                    paceEnvironment[i].setImageResource((i) <= 0 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_environment = 1;
                }
                break;
            case R.id.pace_environment2:
                for (int i = 0; i < paceEnvironment.length; i++) {
                    paceEnvironment[i].setImageResource((i) <= 1 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_environment = 2;
                }
                break;
            case R.id.pace_environment3:
                for (int i = 0; i < paceEnvironment.length; i++) {
                    paceEnvironment[i].setImageResource((i) <= 2 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_environment = 3;
                }
                break;
            case R.id.pace_environment4:
                for (int i = 0; i < paceEnvironment.length; i++) {
                    paceEnvironment[i].setImageResource((i) <= 3 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_environment = 4;
                }
                break;
            case R.id.pace_environment5:
                for (int i = 0; i < paceEnvironment.length; i++) {
                    paceEnvironment[i].setImageResource((i) <= 4 ? R.drawable.rating_select : R.drawable.rating_normal);
                    star_environment = 5;
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order (service, attitude, environment, photo answer, length), and the
     * first failure shows its toast and returns. Empty comment text is allowed.
     */
    public void submit(){
        if(star_service == 0){
            Utils.showToast(this, "服务水平尚未评星");
            return;
        }
        
        if(star_attitude == 0){
            Utils.showToast(this, "服务态度尚未评星");
            return;
        }
        if(star_environment == 0){
            Utils.showToast(this, "服务场所尚未评星");
            return;
        }
        
        final String content = comment.getText().toString();
        
        if(photo_is_true == -1){
            Utils.showToast(this, "技师照片是否真实尚未选择！");
            return;
        }
        
        // The text watcher already trims input to LENGTH, so this check only catches text that got
        // past it.
        if(content.length() > LENGTH){
            Utils.showToast(this, "评价内容不能超过 500 个字！");
            return;
        }
        
        // The flag is set before the request is sent, so it is already true even if the post
        // fails.
        JccApp.isComment = true;
        
        // Fills the {customer_id} and {order_id} placeholders from the global token's mid and the
        // order id from the launching intent.
        String url = Urls.get_postOrdersComments.replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}", order_id);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        // Token parameters come first, then the scores, device uuid, location and text are added
        // as body fields.
        RequestParams params = HttpHelper.getTokenParams(true);
        
        params.addBodyParameter("star_service", star_service+"");
        params.addBodyParameter("star_attitude", star_attitude+"");
        params.addBodyParameter("star_environment", star_environment+"");
        params.addBodyParameter("is_real_avatar", photo_is_true+"");
        
        params.addBodyParameter("uuid", Tools.getUUID());
        params.addBodyParameter("lat", Session.getInstance().getLatitude()+"");
        params.addBodyParameter("lng", Session.getInstance().getLongitude()+"");
        
        params.addBodyParameter("comment", content);
        
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>(){
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(CommentAddActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // Replies with any status other than 200 are ignored here, and the spinner is left
                // showing.
                if (responseInfo.statusCode == 200) {
                    Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
                    if (obj.code == 0) {    
                        // On code 0 the spinner stays up. JcUtil.getCommentId reports back through
                        // handler, which hides it and starts the image upload.
                        JcUtil.getCommentId(order_id,handler);
                    }else{
                        // A non-zero code hides the spinner and shows the server's error text.
                        CustomProgress.getInstance().hideProgress();
                        Utils.showToast(CommentAddActivity.this, obj.error);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                //隐藏
                CustomProgress.getInstance().hideProgress();
                //网络错误
                JcUtil.showToast(JccApp.getInstance(), HttpHelper.getErrorString(CommentAddActivity.this,error));
            }
        });
    }
    
    /**
     * Sends one POST per filled slot, tagged with the slot index, to the album URL built from the
     * comment id. With no filled slots, it sets RESULT_OK and closes straight away.
     */
    public void submitImg(String comment_id){
        String url = Urls.postOrdersCommentsAlbum.
                replace("{customer_id}", GlobalCacheUtils.getGlobalToken().mid).
                replace("{order_id}", order_id).
                replace("{comment_id}", comment_id);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        // Becomes true once any request is sent; if it stays false, the final block finishes the
        // activity.
        boolean sent = false;
       
        for (int i = 0; i < COUNT; i++) {   
            if (TextUtils.isEmpty(path[i])) {
                continue;
            }
                

            String nPath = path[i];
            if (TextUtils.isEmpty(nPath))
                return;
            else{
                // each photo goes in its own request
                RequestParams params = HttpHelper.getTokenParams(true);
                sent = true;
                // The original slot index is sent, so path[2] alone uploads with index 2, not 0.
                params.addBodyParameter("index", ""+i);
                params.addBodyParameter("image", new File(nPath));
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>(){
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        if (responseInfo.statusCode == 200) {
                                Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
                                // Each successful upload toasts, refreshes OrderActivity's list,
                                // sets RESULT_OK and finishes, so the first upload to succeed
                                // closes the screen.
                                if (obj.code == 0) {    
                                    JcUtil.showToast(CommentAddActivity.this, "评价成功！");
                                    OrderActivity.instance.request(true);
                                    CommentAddActivity.this.setResult(RESULT_OK);
                                    CommentAddActivity.this.finish();
                                }else{
                                    Utils.showToast(CommentAddActivity.this, obj.error);
                                }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        
                    }                
                });
            }                    
        }
        // without photos the comment is complete
        if (!sent) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }
    
    /**
     * Binds every view and listener. onCreate calls it once before any slot or rating can be used.
     */
    private void init(){
        
        int width = UIUtils.getScreenW(this);
        // Four square slots share the screen width minus 90 px. For example, a 1080 px screen
        // gives (1080-90)/4 = 247 px per side.
        width = (width-90) / 4;
        for (int i = 0; i < COUNT; i++) {
            // Looks up pic0..pic3 by resource name, so the layout must define those ids.
            int id = getResources().getIdentifier("pic" + i, "id", getPackageName());
            this.pic[i] = (RoundedImageView) findViewById(id);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
            // Only the last slot has no 10 px right margin.
            if (i != 3)
                params.setMargins(0, 0, 10, 0);
            pic[i].setLayoutParams(params);
            pic[i].setOnClickListener(this);
        }
        // All paths are empty at this point, so this shows the add icon in slot 0 and hides slots
        // 1 to 3.
        showImg(pic);
        
        count = (TextView) findViewById(R.id.text_limit);
        comment = (EditText) findViewById(R.id.comment);
        // Only afterTextChanged acts; the other two callbacks are empty.
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start,
                    int before, int added) {
            }
            @Override
            public void beforeTextChanged(CharSequence text, int start,
                    int removed, int after) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                String name = comment.getText().toString();
                int length = name.length();
                // Over-long text is cut to LENGTH. setText then triggers this callback again, and
                // that pass takes the else branch and shows "0字".
                if(length > LENGTH){
                    comment.setText(name.substring(0,LENGTH));
                    UIUtils.setCursorEnd(comment);
                }else{
                    // Shows the characters left, e.g. 120 typed gives "380字".
                    count.setText(LENGTH - length +"字");
                }
            }
        });
        
        // The whole rl_comment_add row acts as the submit button; the header's submit view is
        // hidden in onCreate.
        findViewById(R.id.rl_comment_add).setOnClickListener(this);
        
        photo_true_layout = (LinearLayout) findViewById(R.id.photo_true_layout);
        photo_true_layout.setOnClickListener(this);
        photo_false_layout = (LinearLayout) findViewById(R.id.photo_false_layout);
        photo_false_layout.setOnClickListener(this);

        // Index 0 is the "true" icon and index 1 the "false" icon, which onClick swaps between the
        // press and normal images.
        isTruePhoto[0] = (ImageView) findViewById(R.id.photo_true);
        isTruePhoto[1] = (ImageView) findViewById(R.id.photo_false);
        
        // Array order matches the star position, so serveLevel[i] is star i+1; the same holds for
        // the other two rows.
        serveLevel[0] = (ImageView) findViewById(R.id.serve_level1);
        serveLevel[1] = (ImageView) findViewById(R.id.serve_level2);
        serveLevel[2] = (ImageView) findViewById(R.id.serve_level3);
        serveLevel[3] = (ImageView) findViewById(R.id.serve_level4);
        serveLevel[4] = (ImageView) findViewById(R.id.serve_level5);
        for (int i = 0; i < serveLevel.length; i++) {
            serveLevel[i].setOnClickListener(this);
        }
        
        serveAttitude[0] = (ImageView) findViewById(R.id.serve_attitude1);
        serveAttitude[1] = (ImageView) findViewById(R.id.serve_attitude2);
        serveAttitude[2] = (ImageView) findViewById(R.id.serve_attitude3);
        serveAttitude[3] = (ImageView) findViewById(R.id.serve_attitude4);
        serveAttitude[4] = (ImageView) findViewById(R.id.serve_attitude5);
        for (int i = 0; i < serveAttitude.length; i++) {
            serveAttitude[i].setOnClickListener(this);
        }
        
        paceEnvironment[0] = (ImageView) findViewById(R.id.pace_environment1);
        paceEnvironment[1] = (ImageView) findViewById(R.id.pace_environment2);
        paceEnvironment[2] = (ImageView) findViewById(R.id.pace_environment3);
        paceEnvironment[3] = (ImageView) findViewById(R.id.pace_environment4);
        paceEnvironment[4] = (ImageView) findViewById(R.id.pace_environment5);
        for (int i = 0; i < paceEnvironment.length; i++) {
            paceEnvironment[i].setOnClickListener(this);
        }
    }
    
    /**
     * Maps 0, 1 and 2 to "ok", "good" and "bad"; any other value leaves rank unchanged.
     */
    private void comment(int which){
        switch (which) {
            case 0:
                rank = "ok";
                break;
            case 1://好评
                rank = "good";
                break;
            case 2:
                rank = "bad";
                break;
            default:
                break;
        }
    }
    
    
    /**
     * Records the target slot before showing the dialog, because the later crop result reads
     * current to decide where the image goes.
     */
    private void loadImage(final int index) {
        this.current = index;
        PhotoDialog dialog = new PhotoDialog(this);
        dialog.show(new PhotoDialog.OnTakePhotoListener() {
            @Override
            public void onTakePhoto(String pathName) {
                // Stores the dialog's path directly into the slot; CROP_PIC later overwrites it
                // with the cropped path.
                path[index] = pathName;
            }
        });
    }
    
    /**
     * Packs the non-empty paths to the front. For example, with paths only in slots 1 and 3, views
     * 0 and 1 show those images, view 2 shows the add icon and view 3 is hidden.
     */
    private void showImg(RoundedImageView[] ivs) {
        List<String> files = new ArrayList<String>();
        for (int i = 0; i < path.length; i++) {
            if (!TextUtils.isEmpty(path[i]))
                files.add(path[i]);
        }

        int count = files.size();
        // The cap is a guard; path has COUNT entries, so files can never hold more.
        if (count > COUNT) {
            count = COUNT;
        }
        for (int i = 0; i < count; i++) {
            String uri = files.get(i);
            ImageLoader.getInstance().displayImage(uri, ivs[i]);
            ivs[i].setVisibility(View.VISIBLE);
        }

        // With all four slots filled there is no add icon, and the hiding loop below runs zero
        // times.
        if (count < COUNT) {
            ivs[count].setVisibility(View.VISIBLE);
            ivs[count].setImageResource(R.drawable.setting_add_photo);
        }

        // Starts after the add-icon view, so only the views past it are hidden.
        for (int i = count + 1; i < COUNT; i++) {
            ivs[i].setVisibility(View.INVISIBLE);
        }

    }
    
    /**
     * Same counting as showImg, but filled views keep their current bitmap; only the add icon and
     * the hidden views change. For example, with one path, view 1 shows the add icon and views 2
     * and 3 are hidden.
     */
    private void showAddImg(RoundedImageView[] ivs) {
        List<String> files = new ArrayList<String>();
        for (int i = 0; i < path.length; i++) {
            if (!TextUtils.isEmpty(path[i]))
                files.add(path[i]);
        }

        int count = files.size();
        if (count > COUNT) {
            count = COUNT;
        }

        if (count < COUNT) {
            ivs[count].setVisibility(View.VISIBLE);
            ivs[count].setImageResource(R.drawable.setting_add_photo);
        }

        for (int i = count + 1; i < COUNT; i++) {
            ivs[i].setVisibility(View.INVISIBLE);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    
    
    
}
