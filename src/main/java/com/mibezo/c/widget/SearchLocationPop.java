/*
 * Wraps a popup window holding a single search-location button. The constructor inflates the
 * layout, makes this class the button's click handler and measures the view unconstrained so its
 * height is known before showing. show places the popup as an offset from the screen centre and
 * makes it focusable and closable by outside touches. Clicking the button logs a message and
 * dismisses the popup.
 */
package com.mibezo.c.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.mibezo.c.JccApp;
import com.mibezo.c.R;
import com.mibezo.c.util.Tools;

/**关于地图SearchLocation的弹窗
 */
public class SearchLocationPop implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View popupView;
    private OnHandlerListener listener;
    
    public SearchLocationPop(Context context) {
        popupView = LayoutInflater.from(context).inflate(R.layout.search_location_popupwindow, null);
        popupView.findViewById(R.id.but_search_location).setOnClickListener(this);
        
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Measuring with UNSPECIFIED fills getMeasuredHeight, which show reads before the popup
        // has ever been laid out.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.but_search_location:
            Log.i("-----------", "点击跳转到地图！");
            break;

        }
        popupWindow.dismiss();
    }
    
    /**
     * 显示弹窗
     */
    public void show(View parent, OnHandlerListener listener) {
        this.listener = listener;
        int[] location = new int[2];
        int height = popupView.getMeasuredHeight();
        Tools.getDeviceWidth(JccApp.getInstance());
        int screenHeight = Tools.getDeviceHeight(JccApp.getInstance());
        parent.getLocationOnScreen(location);
        // With Gravity.CENTER, x and y are offsets from the screen centre; y = 3×height −
        // screenHeight/2, so a 100 px popup on a 1920 px screen gets 300 − 960 = −660 and sits
        // well above centre.
        popupWindow.showAtLocation(parent, Gravity.CENTER, popupView.getWidth()/2, height*3-screenHeight/2);
        // Focus and outside touch are set after showing, which is why update() follows to apply
        // them to the open window.
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点  
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充区域
        popupWindow.update();
    }

    public interface OnHandlerListener{
        void onHandler(boolean isCollect);
    }
}
