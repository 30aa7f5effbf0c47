/*
 * ImageView that carries a grid item id, an ad-cover flag and a span in grid cells read from two
 * numeric strings; GridLayout casts its children to this type and reads the flag and span to
 * decide where and how large each one is laid out.
 */
package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DiscoveryImageView extends ImageView {

    /**
     * Defaults to true, so a view counts as an ad cover and is placed by the ad packing until
     * setAdCover(false) is called.
     */
    private boolean isAdCover = true;
    private int itemId;
    private int imageWidth;
    private int imageHeight;

    public DiscoveryImageView(Context context) {
        super(context);
    }

    public DiscoveryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean isAdCover() {
        return isAdCover;
    }

    public void setAdCover(boolean isAdCover) {
        this.isAdCover = isAdCover;

    }

    public int getImageWidth() {
        return imageWidth;
    }


    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text; width comes from
     * col_span and height from row_span, both counted in cells.
     */
    public void setImageSize(String col_span, String row_span) {
        imageWidth = Integer.parseInt(col_span);
        imageHeight = Integer.parseInt(row_span);
    }
}
