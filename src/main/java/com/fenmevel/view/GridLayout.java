/*
 * Lays out DiscoveryImageView children on square cells a quarter of the screen wide. onLayout puts
 * the non-ad views in rows of four in child order and hands the ad covers to setAdposition. That
 * method packs them, largest first, into an area four cells wide and six tall, at random free
 * positions. It records each chosen position in resultCoordList, which onLayout reuses on later
 * passes. onLayout then sets the view's own height from the number of non-ad rows. Every child
 * must be a DiscoveryImageView or the casts fail.
 */
package com.fenmevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenmevel.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GridLayout extends RelativeLayout {
    private ViewGroup.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout ll;
    private Context context;
    /**
     * Also sets the cell size: on a 1080 px wide screen each cell is 1080 / 4 = 270 px square.
     */
    private static final int ITEM_NUM_IN_ONE_ROW = 4;
    private static final int MAX_PLACEMENT_TRIES = 1000;
    /**
     * Filled by setAdposition in the order it places views and read back by onLayout; nothing here
     * clears it.
     */
    private List<CoordObj> resultCoordList;
    /**
     * Only the (Context, int) constructor sets this; the other constructors leave it 0.
     */
    private int mType;

    public GridLayout(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridLayout(Context context, int type) {
        super(context);
        // Must be assigned before init, which picks the layout params class from it.
        this.mType = type;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = Utils.getMobileWidth(context);
        screenHeight = Utils.getMobileHeight(context);
        resultCoordList = new ArrayList<CoordObj>();
        // Type 1 gets RelativeLayout params and any other value LinearLayout params; both start as
        // fill-parent, and onLayout later overwrites only the height.
        if (mType == 1) {
            layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0, childTop = 0;
        List<DiscoveryImageView> AdCoverList = new ArrayList<DiscoveryImageView>();
        int itemWidth = screenWidth / ITEM_NUM_IN_ONE_ROW;
        int AdCoverNum = 0;
        int childCount = getChildCount();

        // i is 1-based and i - AdCoverNum counts only non-ad views, so a multiple of 4 marks a row
        // end. i counts ad covers too, even though they do not move childLeft.
        for (int i = 1; i < childCount + 1; i++) {
            View childView = this.getChildAt(i - 1);

            // This cast assumes every child is a DiscoveryImageView.
            if (!((DiscoveryImageView) childView).isAdCover()) {
                childView.layout(childLeft, childTop, childLeft + itemWidth, childTop + itemWidth);
                // With an ad cover as the second child, non-ad views at i = 1, 3, 4 and 5 give i -
                // AdCoverNum = 1, 2, 3, 4, so the fifth child closes the first row.
                if ((i - AdCoverNum) % ITEM_NUM_IN_ONE_ROW == 0) {
                    childLeft = 0;
                    childTop += itemWidth;
                } else {
                    childLeft += itemWidth;
                }
            } else {
                AdCoverList.add((DiscoveryImageView) childView);
                AdCoverNum++;
            }
        }

        // Runs only when there is at least one ad cover.
        if (AdCoverList != null && AdCoverList.size() != 0) {
            setAdposition(AdCoverList, itemWidth);
        }

        // Stored positions are reapplied only when there is exactly one per ad cover. They pair by
        // index, which lines up because setAdposition sorted this same list in place before adding
        // positions in that order.
        if (resultCoordList.size() != 0 && AdCoverList.size() == resultCoordList.size() && ((resultCoordList.size() != 0 || AdCoverList.size() == resultCoordList.size()))) {
            for (int i = 0; i < AdCoverList.size(); i++) {
                CoordObj coordObj = resultCoordList.get(i);
                DiscoveryImageView imageview = AdCoverList.get(i);
                int row_id = coordObj.getRow();
                int col_id = coordObj.getColumn();
                int ad_rowcount = imageview.getImageWidth();
                int ad_colcount = imageview.getImageHeight();
                // The first coordinate gives the left edge and the second the top edge. Position
                // (1, 2) with a 2-by-1 span at 270 px cells gives left 270, top 540, right 810,
                // bottom 810.
                AdCoverList.get(i).layout(row_id * itemWidth, col_id * itemWidth, row_id * itemWidth + ad_rowcount * itemWidth,
                        col_id * itemWidth + ad_colcount * itemWidth);
            }
        }

        int NonAdCover = childCount - AdCoverNum;
        // Rows are rounded up: 10 non-ad views give 3 rows, or 810 px at 270 px cells. Anything
        // shorter than both the screen and 6 rows is raised to 6 rows to match the ad area.
        int newHeight = ((NonAdCover % ITEM_NUM_IN_ONE_ROW) == 0 ? (NonAdCover / ITEM_NUM_IN_ONE_ROW) : (NonAdCover / ITEM_NUM_IN_ONE_ROW + 1)) * itemWidth;
        if (newHeight < screenHeight && newHeight < 6 * itemWidth) {
            newHeight = 6 * itemWidth;
        }
        // setLayoutParams requests another layout pass from inside onLayout, so it is called only
        // when the params are not yet applied or the height changes.
        if (getLayoutParams() != layoutParams || layoutParams.height != newHeight) {
            layoutParams.height = newHeight;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * For each view, largest area first, collects every top-left cell where its span fits on free
     * cells, picks one at random, marks those cells, records the position and lays the view out.
     * It returns as soon as the last view in the sorted list has been placed.
     */
    private void setAdposition(List<DiscoveryImageView> imageViewList, final int itemWidth) {

        // repeats the whole placement with a fresh grid until the last view has been placed, at
        // most MAX_PLACEMENT_TRIES times, as some shapes cannot all fit together
        for (int tries = 0; tries < MAX_PLACEMENT_TRIES; tries++) {
            // The first index runs across the four cells of a row and the second down six rows; a
            // new empty grid is made on each try.
            int row_cout = 4, col_cout = 6;
            int[][] cells = new int[row_cout][col_cout];

            int totalsize = 0, totalHeight = 0, totalWidth = 0;

            for (DiscoveryImageView imageview : imageViewList) {
                totalsize += (imageview.getImageHeight()) * (imageview.getImageWidth());
                totalHeight += imageview.getImageHeight();
                totalWidth += imageview.getImageWidth();
                // A view wider than 4 or taller than 6 cells ends the method without placing any
                // ad cover.
                if (imageview.getImageHeight() > col_cout || imageview.getImageWidth() > row_cout)
                    return;
            }

            // A total area above 24 cells ends it too: three 3-by-3 views need 27.
            if (totalsize > col_cout * row_cout)
                return;
            if (imageViewList == null || imageViewList.size() == 0)
                return;

            for (int i = 0; i < row_cout; i++) {
                for (int j = 0; j < col_cout; j++) {
                    cells[i][j] = 0;
                }
            }
            // Bubble sort by area, largest first, applied in place to the caller's list; views of
            // equal area keep their order, since only a strictly smaller one is swapped back.
            for (int i = 0; i < imageViewList.size(); i++) {
                for (int j = 0; j < imageViewList.size() - i - 1; j++) {
                    int size1 = imageViewList.get(j).getImageWidth() * imageViewList.get(j).getImageHeight();
                    int size2 = imageViewList.get(j + 1).getImageWidth() * imageViewList.get(j + 1).getImageHeight();
                    if (size1 < size2) {
                        Collections.swap(imageViewList, j, j + 1);
                    }
                }
            }

            for (DiscoveryImageView imageview : imageViewList) {
                List<CoordObj> coordArray = new ArrayList<CoordObj>();
                int ad_rowcount = imageview.getImageWidth(), ad_colcount = imageview.getImageHeight();
                for (int start_row = 0; start_row < row_cout; start_row++) {
                    for (int start_col = 0; start_col < col_cout; start_col++) {
                        int row_end_ad = start_row + ad_rowcount, col_end_ad = start_col + ad_colcount;
                        // Starts whose span would run past the right or bottom edge are skipped
                        // before their cells are checked.
                        if (col_end_ad <= col_cout && row_end_ad <= row_cout) {
                            boolean col_validate = true;

                            for (int i = start_row; i < row_end_ad; i++) {
                                for (int j = start_col; j < col_end_ad; j++) {
                                    int mark = cells[i][j];
                                    if (mark == 1) {
                                        col_validate = false;
                                        break;
                                    }
                                }
                                if (!col_validate)
                                    break;
                            }
                            if (col_validate) {
                                coordArray.add(new CoordObj(start_row, start_col));
                            }
                        }
                    }
                }

                // A view with no free position is skipped and the loop goes on to the next one.
                if (coordArray.size() != 0) {
                    // Because the pick is random, the ad arrangement can differ from one layout to
                    // the next.
                    Random random = new Random();
                    CoordObj coordObj = coordArray.get(random.nextInt(coordArray.size()));
                    int row_id = coordObj.getRow();
                    if (row_cout - row_id < imageview.getImageWidth())
                        break;
                    int col_id = coordObj.getColumn();
                    if (col_cout - col_id < imageview.getImageHeight())
                        break;

                    for (int i = row_id; i < ad_rowcount + row_id; i++) {
                        for (int j = col_id; j < ad_colcount + col_id; j++) {
                            cells[i][j] = 1;
                        }
                    }
                    // Added on every successful pick, across tries and across calls.
                    resultCoordList.add(coordObj);
                    imageview.layout(row_id * itemWidth, col_id * itemWidth, row_id * itemWidth + ad_rowcount * itemWidth,
                            col_id * itemWidth + ad_colcount * itemWidth);

                    // DiscoveryImageView does not override equals, so this finds the view itself;
                    // placing the last, smallest view ends the method even if an earlier one was
                    // skipped.
                    int index = imageViewList.indexOf(imageview);
                    if (index == imageViewList.size() - 1)
                        return;
                }
            }
        }
    }

    /**
     * row holds the horizontal cell index and column the vertical one, as setAdposition uses them.
     */
    private class CoordObj {
        int row;
        int column;

        public CoordObj(int row_, int column_) {
            row = row_;
            column = column_;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }
    }

}
