/*
 * Popup for one InfoVo that shows its average score and lets the user give a new one. The
 * constructor inflates the layout into a wrap-content PopupWindow, bolds the two score labels and
 * passes the info's rate to setRatingData, which shows it rounded to one decimal in a text view
 * and an indicator bar. Every change of the grading bar is passed to OnRatingScoreListener as a
 * string. showAsDropDown opens it, and dismiss or the close button closes it.
 */
package com.fenmevel.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.InfoVo;

import java.math.BigDecimal;

public class GradingPopMenu {

    /**
     * Must be set before the user moves the grading bar, because the change callback calls it
     * without a null check.
     */
    private OnRatingScoreListener ratingScoreListener;

    public OnRatingScoreListener getRatingScoreListener() {
        return ratingScoreListener;
    }

    public void setRatingScoreListener(OnRatingScoreListener ratingScoreListener) {
        this.ratingScoreListener = ratingScoreListener;
    }

    public interface OnRatingScoreListener {
        void getRatingScore(String rating);
    }

    private View view;
    private PopupWindow popupWindow;
    private Button closeBtn;
    private TextView averageScoreTv;
    private TextView flowerTv;
    private RatingBar scoreIndicatorRb;
    private RatingBar gradingRb;
    private InfoVo infoVo;

    public InfoVo getInfoVo() {
        return infoVo;
    }

    public void setInfoVo(InfoVo infoVo) {
        this.infoVo = infoVo;
    }

    public GradingPopMenu(Context context, final InfoVo info) {

        infoVo = info;
        view = LayoutInflater.from(context).inflate(R.layout.ui_popmenu_grading, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the popup can be dismissed by outside touches and
        // the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindow_anim);

        closeBtn = (Button) view.findViewById(R.id.btn_close);
        averageScoreTv = (TextView) view.findViewById(R.id.tv_average_score);
        flowerTv = (TextView) view.findViewById(R.id.tv_flower);
        scoreIndicatorRb = (RatingBar) view.findViewById(R.id.rb_average_score);
        gradingRb = (RatingBar) view.findViewById(R.id.rb_grading);

        TextPaint tp = averageScoreTv.getPaint();
        TextPaint tp1 = flowerTv.getPaint();
        tp.setFakeBoldText(true);
        tp1.setFakeBoldText(true);


        String rate = info.getRate();
        setRatingData(rate);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gradingRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The float becomes text as String.valueOf gives it, so a rating of 3.5 arrives as
                // "3.5".
                ratingScoreListener.getRatingScore(String.valueOf(rating));
            }
        });
    }

    public void setRatingData(String rate) {
        // A null or empty rate leaves the label and indicator at what they showed before.
        if (!TextUtils.isEmpty(rate)) {
            // Float.valueOf throws NumberFormatException on non-numeric text; setScale(1, 4)
            // rounds half up to one decimal, so "4.25" shows 4.3 and "3.14" shows 3.1.
            BigDecimal bd = new BigDecimal(Float.valueOf(rate));
            float score = bd.setScale(1, 4).floatValue();
            averageScoreTv.setText(String.valueOf(score));
            scoreIndicatorRb.setRating(score);
        }
    }

    public void clearRatingData() {
        // Resets only the user's own grading bar; the shown average stays.
        gradingRb.setRating(0);
    }

    public void setOnPopupWindowDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Despite the name, the popup is centred over the parent's window; focusable and
     * outside-touchable are set after showing and take effect through update().
     */
    public void showAsDropDown(View parent) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

}
