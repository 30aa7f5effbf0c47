/*
 * Shows a paged flip view of information items that templates lay out. Items are loaded through
 * FlipAsynTask in groups of fifteen, and the view refreshes when the user drags past the first
 * page and releases. processLogic binds the FlipAdapter and sends the first request with the range
 * "0","0"; onFlippedToPage asks for the next range near the end; onOverFlip and onTouch together
 * drive pull-to-refresh. Every request goes through getFlipMap, which starts a task only when none
 * is running, and mFlipAsynTaskListener either merges or replaces flips and templates in the
 * adapter. Flags shared by these callbacks tell paging from refresh and allow one refresh at a
 * time.
 */
package com.fenmevel.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.adapter.FlipAdapter;
import com.fenmevel.model.FlipVo;
import com.fenmevel.model.Template;
import com.fenmevel.task.FlipAsynTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.util.ThreadPoolManager;
import com.fenmevel.util.Utils;
import com.fenmevel.view.FlipView;
import com.fenmevel.view.OverFlipMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * @see 推荐
 */
public class FlipActivity extends BaseActivity implements FlipAdapter.Callback,
        FlipView.OnFlipListener, FlipView.OnOverFlipListener,View.OnTouchListener{

    private FlipView mFlipView;
    private FlipAdapter mAdapter;
    /**
     * Loaded items. Paging replies append to this list and full replies replace it; the adapter
     * receives it together with templates.
     */
    private List<FlipVo> flips;
    private List<Template> templates;
    private FlipAsynTask mFlipAsynTask;
    private ImageView iv_reset;
    private Animation animation;
    private TextView empty_view;

    /**
     * Items asked for per paging call. onFlippedToPage sizes its range with this count, and the
     * listener treats a smaller reply as short.
     */
    private final int ONE_GROUP_FLIPS = 15;
    /**
     * Number of pages the adapter is told to add for each locally generated template group.
     */
    private final int ONE_GROUP_TEMPLATES = 4;

    /**
     * Set once the over-flip has shown the release hint and started the animation, so later
     * over-flip events in the same drag do not restart it. It is cleared on release.
     */
    private boolean isRefresh;
    /**
     * Set after a paging request from onFlippedToPage. While it is set, a short reply that carries
     * no templates is ignored.
     */
    private boolean isLoadFlippedToPage = false;
    /**
     * False while a pull-to-refresh reply is awaited. The listener rebuilds the adapter only in
     * that state, then sets the flag back to true.
     */
    private boolean isFristLoad = true;


    /**
     * Cleared when a refresh is scheduled and set again when the full reply rebuilds the adapter,
     * so a second release cannot schedule another refresh in between.
     */
    private boolean isLoading = true;
    /**
     * Set by onOverFlip once the drag passes the threshold; onTouch acts on release only while it
     * is set.
     */
    private boolean isUpLoading = false;//重新加载往下拉超过临界点


    @Override
    public void onClick(View v) {}

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.ui_flip);
    }

    @Override
    protected void findViewById() {
        mFlipView = (FlipView) findViewById(R.id.flip_view);
        iv_reset = (ImageView) findViewById(R.id.iv_reset);
        empty_view = (TextView) findViewById(R.id.empty_view);
    }

    @Override
    protected void setListener() {
        mFlipView.setOnFlipListener(this);
        mFlipView.setOnOverFlipListener(this);
    }

    @Override
    protected void processLogic() {
        mAdapter = new FlipAdapter(this,templates,flips);
        mFlipView.setAdapter(mAdapter);
        mAdapter.setCallback(this);
        mFlipView.setOnFlipListener(this);
        mFlipView.setOnTouchListener(this);
        if (Build.VERSION.SDK_INT < 18) {
            mFlipView.peakNext(false);
        }else{
            mFlipView.peakNext(true);
        }
        mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        mFlipView.setOnOverFlipListener(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.custom_dialog);//加载动画
        if(Utils.hasNetwork(this)){//联网加载数据
            // The "0","0" range asks for the initial group. With nothing loaded yet, no
            // last_info_id is sent.
            getFlipMap("0","0");
        }else{
            Toast.makeText(this,getString(R.string.net_unavailable),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds four local templates in fixed order, the first three with info_num "4" and the last
     * with "3", then swaps a randomly chosen one into the first slot. For example, num = 2 gives
     * the order 00000003, 00000002, 00000001, 00000004, while num = 0 leaves the order unchanged.
     */
    private List<Template> getTemplate(){
        List<Template> template = new ArrayList<Template>();
        Template template1 = new Template();
        template1.setTemplate_id("00000001");
        template1.setInfo_num("4");
        template.add(template1);
        Template template2 = new Template();
        template2.setTemplate_id("00000002");
        template2.setInfo_num("4");
        template.add(template2);
        Template template3 = new Template();
        template3.setTemplate_id("00000003");
        template3.setInfo_num("4");
        template.add(template3);
        Template template4 = new Template();
        template4.setTemplate_id("00000004");
        template4.setInfo_num("3");
        template.add(template4);

        Random random = new Random();
        int num = random.nextInt(template.size());//随机产生0-3
        //使第一个模板随机
        Template temp = template.get(0);
        template.set(0,template.get(num));
        template.set(num, temp);

        return template;
    }

    /**
     * @see 根据起始信息段结束信息段获取到信息
     * @param start : 起始
     * @param end : 结束
     */
    private void getFlipMap(String start,String end){
        // Only one fetch runs at a time. A call made while the task is running is dropped and
        // never retried.
        if(mFlipAsynTask == null || mFlipAsynTask.getStatus() != AsyncTask.Status.RUNNING){
            mFlipAsynTask = new FlipAsynTask();
            mFlipAsynTask.setListener(mFlipAsynTaskListener);
            TaskParams params = new TaskParams();
            params.put("start",start);
            params.put("end",end);
            // The id of the last loaded item is sent along with the range, but only when items are
            // already loaded.
            if (flips != null && flips.size() > 0) {
                params.put("last_info_id", flips.get(flips.size() - 1).getInfo_id());
            }
            mFlipAsynTask.execute(params);
        }
    }

    /**
     * Handles each reply: a map holding the item list under "infos" and the template list under
     * "template". A reply with no items changes nothing.
     */
    private TaskListener mFlipAsynTaskListener = new TaskAdapter(){

        @Override
        public void onPostExecute(GenericTask task, Object result) {
            if(result != null){
                HashMap<String,Object> map = (HashMap<String, Object>) result;
                List<FlipVo> flipsTemp = (List<FlipVo>) map.get("infos");
                List<Template> templatesTemp = (List<Template>) map.get("template");

                if(flipsTemp != null && flipsTemp.size() > 0){
                    // A reply with items but no templates is handled as a paging reply. Templates
                    // come from getTemplate, and the adapter grows by ONE_GROUP_TEMPLATES pages.
                    if(templatesTemp == null || templatesTemp.size() <= 0){
                        //模板为空,只需要更新模板,信息以缓存形式
                        int templateNum = flipsTemp.size();//本次返回的信息条数
                        // For example, a 9-item reply, which is below 15, is discarded while
                        // isLoadFlippedToPage is set.
                        if (isLoadFlippedToPage && templateNum < ONE_GROUP_FLIPS) {
                            return;//防止重复请求信息后，模板未加载更新的问题
                        }
                        List<Template> templatesTemp1 = getTemplate();
                        mAdapter.addItems(ONE_GROUP_TEMPLATES);

                        // Appends when items already exist; otherwise the reply list itself is
                        // adopted.
                        if(flips.size() > 0){
                            flips.addAll(flipsTemp);
                        }else{
                            flips = flipsTemp;
                        }
                        if(templates.size() > 0){
                            templates.addAll(templatesTemp1);
                        }else{
                            templates = templatesTemp1;
                        }
                        // Cleared so that the next reply is not taken for a short paging reply.
                        isLoadFlippedToPage = false;
                    }else{
                        //加载信息和模板，下拉刷新时重建适配器
                        flips = flipsTemp;
                        templates = templatesTemp;
                        // After a pull-to-refresh, the old adapter is replaced by a new one and
                        // every listener is bound again. The flags are then reset so that further
                        // refreshes are allowed.
                        if (!isFristLoad) {
                            isLoading = true;
                            isFristLoad = true;
                            mAdapter = new FlipAdapter(FlipActivity.this);
                            mFlipView.setAdapter(mAdapter);
                            mAdapter.setCallback(FlipActivity.this);
                            mFlipView.setOnFlipListener(FlipActivity.this);
                            mFlipView.setOnTouchListener(FlipActivity.this);
                            mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
                            mFlipView.setOnOverFlipListener(FlipActivity.this);
                            mAdapter.setList(flips,templates);
                            return;
                        }
                    }
                    // Reached on the first full load and on every accepted paging reply; pushes
                    // the current lists into the adapter.
                    mAdapter.setList(flips,templates);
                }
            }
        }

        @Override
        public String getName() {
            return "FlipAsyn";
        }
    };

    @Override
    public void onPageRequested(int page) {
        // Adapter callback that animates the flip view to the requested page.
        mFlipView.smoothFlipTo(page);
    }

    //翻到倒数第三页之后时，加载下一组数据
    @Override
    public void onFlippedToPage(FlipView v, int position, long id) {
        // Fires once position passes pageCount − 3. Example: with 15 items loaded, start is 16 and
        // end is 30. Because getFlipMap drops calls while a task runs, repeated flips near the end
        // send only one request.
        if(flips!=null && position > (mFlipView.getPageCount() - 3)){
            int start = flips.size()+1;
            int end = start + ONE_GROUP_FLIPS - 1;
            getFlipMap(String.valueOf(start),String.valueOf(end));
            isLoadFlippedToPage = true;
        }
    }

    @Override
    public void onOverFlip(FlipView v, OverFlipMode mode,
                           boolean overFlippingPrevious, float overFlipDistance,
                           float flipDistancePerPage) {
        // Only an over-flip before the first page that goes farther than 90 arms a refresh;
        // over-flipping past the last page is ignored.
        if (overFlippingPrevious && overFlipDistance > 90) {
            isUpLoading = true;
            if(!isRefresh){
                empty_view.setText(getString(R.string.release_now_refresh));
                iv_reset.startAnimation(animation);
                isRefresh = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP does anything. Returning false leaves the event to the flip view's own
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The refresh is posted to the thread pool. It backs out if a fetch is already
                // running; otherwise it clears isFristLoad so the listener will rebuild the
                // adapter.
                if (isUpLoading && isLoading) {// 判断是否在刷新数据
                    ThreadPoolManager.getInstance().addTask(new Runnable(){
                        @Override
                        public void run() {
                            if (mFlipAsynTask != null && mFlipAsynTask.getStatus() == AsyncTask.Status.RUNNING) {
                                return;
                            }
                            isFristLoad = false;
                            isLoading = false;
                            isUpLoading = false;
                            getFlipMap("0","0");
                        }
                    });
                    // The hint and animation are reset as soon as the finger lifts, before the
                    // pooled task has run.
                    isUpLoading = false;
                    isRefresh = false;
                    iv_reset.clearAnimation();//清除动画
                    empty_view.setText(getString(R.string.flip_up_loading));
                }
                break;
        }
        return false;
    }
}
