/*
 * Shows a short label in a round, centered custom toast that stays on screen while a gesture runs.
 * The constructor builds a 56 dp circular text view and places it in the toast. show posts
 * showRunnable to the main looper; it shows the toast and reposts itself after 1 ms, so the toast
 * keeps reappearing until hide removes the pending callback and cancels it. setMessage changes the
 * text of the view the toast already holds.
 */
package com.galvabex.edgegesture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CenterToast {
    Handler handler;
    Toast toast;
    private Context context;
    /**
     * The same instance is reposted each time, which is what lets hide stop the loop with one
     * removeCallbacks call.
     */
    Runnable showRunnable = new ToastRepeater(this);
    private TextView textView;

    public CenterToast(Context context){
        this.context = context;
        // Bound to the main looper so the repeating show loop runs on the UI thread whichever
        // thread calls show.
        handler = new Handler(this.context.getMainLooper());
        toast = Toast.makeText(this.context, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(createBackground());
        textView.setTextColor(0xff00b8d4);
        // 10 dp, converted to pixels and passed as pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(10f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(56),dpToPx(56));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.addView(textView,params);
        toast.setView(linearLayout);
    }
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    private GradientDrawable createBackground(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        // A radius far above half the 56 dp side turns the square background into a circle.
        gradientDrawable.setCornerRadius(360f);
        gradientDrawable.setStroke(dpToPx(1f),Color.parseColor("#616161"));
        return gradientDrawable;
    }
    public void show(){
        handler.post(showRunnable);
    }
    public void setMessage(String msg){
        textView.setText(msg);
    }
    public void hide(){
        // The pending repost is removed first; cancelling alone would let the next 1 ms post show
        // the toast again.
        handler.removeCallbacks(showRunnable);
        toast.cancel();
    }
}
