/*
 * Feeds a page-flipping view in which each page shows up to four panels laid out by a template and
 * filled in order from a shared list of flips; tapping a panel fetches that page's articles and
 * opens the tapped one. getView sizes the panels with converLayout, which stores the layout params
 * that setFlipsData then reads to size each image, so the layout step must come first.
 * setFlipsData walks the flip list with the shared cursor num and records each page's starting
 * index in flipNums, so redrawing a page shows the same flips. Each page's info ids go into
 * infoArrayTree; a panel click looks them up and runs ClickArticleTask, and the task listener
 * opens ArticleActivity at the tapped slot, keeping the result in info for later taps on the same
 * page.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.R;
import com.fenmevel.model.FlipVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.Template;
import com.fenmevel.task.ClickArticleTask;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.ui.ArticleActivity;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.view.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FlipAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater inflater;
	private List<Template> mTempLates;
	private List<FlipVo> mFlips;
	private Context mContext;
	private Callback callback;
	/**
	 * Articles returned for page mPositionTemp; set to null when a panel of another page is
	 * tapped, and stays null until the new fetch returns.
	 */
	private List<InfoVo> info;
	/**
	 * Progress dialog shown while articles load; only the three-argument constructor creates it up
	 * front.
	 */
	private CustomProgressDialog pd;
	/**
	 * Slot index (0 to 3) of the panel tapped last; the task listener reads it to choose which
	 * article to open, so a click sets it before any fetch starts.
	 */
	private int mInfoNum;
	/**
	 * Page position whose articles are held in info; another tap on this page reuses them instead
	 * of fetching.
	 */
	private int mPositionTemp;
	/**
	 * Only the size of this list reaches the pager: it sets the page count, starts at four and
	 * grows through addItems or addItemsBefore.
	 */
	private List<Item> items = new ArrayList<Item>();

	/**
	 * Leaves the templates and flips null, so getView returns unfilled pages until setList
	 * supplies them, and no progress dialog is made here.
	 */
	public FlipAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;

		for (int i = 0; i < 4; i++)
			items.add(new Item());
	}

	public FlipAdapter(Context context,List<Template> lists, List<FlipVo> flips) {
		mTempLates = lists;
		mFlips = flips;
		mContext = context;
		inflater = LayoutInflater.from(context);

		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage(context.getString(R.string.loading_flips));

		for (int i = 0; i < 4; i++)
			items.add(new Item());
	}

	/**
	 * Takes flips first and templates second, the reverse of the constructor's order, then
	 * redraws.
	 */
	public void setList(List<FlipVo> flips, List<Template> lists) {
		mFlips = flips;
		mTempLates = lists;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		RelativeLayout rl_layout01_first;
		RelativeLayout rl_layout01_second;
		RelativeLayout rl_layout01_third;
		RelativeLayout rl_layout01_four;

		ImageView iv_layout01_first;
		ImageView iv_layout01_second;
		ImageView iv_layout01_third;
		ImageView iv_layout01_four;

		TextView tv_layout01_first;
		TextView tv_layout01_second;
		TextView tv_layout01_third;
		TextView tv_layout01_four;
	}

	/**
	 * Our callback
	 */
	public interface Callback {

		/**
		 * We request a new page
		 */
		void onPageRequested(int position);
	}

	/**
	 * Sets the callback of this adapter.
	 * 
	 * @param callback
	 *            The callback to store
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Our data item
	 */
	static class Item {

		/**
		 * The next id to give
		 */
		static long id = 0;

		/**
		 * This id
		 */
		long mId;

		/**
		 * Constructor
		 */
		public Item() {
			// The counter is static, so ids keep rising across every adapter instance: two
			// adapters built with four items each get ids 0 to 3 and 4 to 7.
			mId = id++;
		}

		/**
		 * @return This id
		 */
		long getId() {
			return mId;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Pages carry no data object of their own, so the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Maps a page position, written as a decimal string, to the info ids shown on that page; the
	 * click listeners look it up to fetch that page's articles.
	 */
	TreeMap<String, String[]> infoArrayTree = new TreeMap<String, String[]>();

	/**
	 * Index into mFlips of the next flip to place, shared by all pages.
	 */
	private int num = 0;// 模板的初始数值
	/**
	 * Start index in mFlips for each page, stored at the page's position when that page is first
	 * drawn.
	 */
	private List<Integer> flipNums = new ArrayList<Integer>();
	private ClickArticleTask mClickArticleTask;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.flip_formal, parent, false);
			holder.rl_layout01_first = (RelativeLayout) convertView.findViewById(R.id.rl_layout01_first);
			holder.rl_layout01_second = (RelativeLayout) convertView.findViewById(R.id.rl_layout01_second);
			holder.rl_layout01_third = (RelativeLayout) convertView.findViewById(R.id.rl_layout01_third);
			holder.rl_layout01_four = (RelativeLayout) convertView.findViewById(R.id.rl_layout01_four);
			holder.iv_layout01_first = (ImageView) convertView.findViewById(R.id.iv_layout01_first);
			holder.iv_layout01_four = (ImageView) convertView.findViewById(R.id.iv_layout01_four);
			holder.iv_layout01_second = (ImageView) convertView.findViewById(R.id.iv_layout01_second);
			holder.iv_layout01_third = (ImageView) convertView.findViewById(R.id.iv_layout01_third);
			holder.tv_layout01_first = (TextView) convertView.findViewById(R.id.tv_layout01_first);
			holder.tv_layout01_second = (TextView) convertView.findViewById(R.id.tv_layout01_second);
			holder.tv_layout01_third = (TextView) convertView.findViewById(R.id.tv_layout01_third);
			holder.tv_layout01_four = (TextView) convertView.findViewById(R.id.tv_layout01_four);
			// Associate the holder with the view for later lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Filling always begins at the first slot, because setFlipsData chooses the page's start
		// index only when this is 1.
		int tempNum = 1;
		if (mTempLates != null) {
			if (mFlips != null) {
				// A position with no template is returned without being filled or given listeners.
				if (mTempLates.size() > position) {
					//设置模板的大小
					converLayout(mTempLates.get(position).getTemplate_id(), Utils.getMobileWidth(mContext),
							Utils.getMobileHeight(mContext) - Constant.tab_height, holder);
					// One id entry per info slot of the template, sized from its info_num text;
					// for example "3" gives three entries, which setFlipsData fills with the ids
					// of the flips it places.
					String[] infoArray = new String[Integer.valueOf(mTempLates.get(position).getInfo_num())];
					// Must run after converLayout, because the image sizes come from the params
					// fields it has just set for this template.
					setFlipsData(holder, position, tempNum, infoArray);//设置details_id和照片等数据
					if (infoArray.length > 0) {
						//details_id存数组
						if(!infoArrayTree.containsKey("position")) {
							infoArrayTree.put(String.valueOf(position), infoArray);
						}
						// Slot indexes 0 to 3 tell the listener which article to open; the first
						// slot listens on its image, the other three on their whole panel.
						holder.iv_layout01_first.setOnClickListener(new MyOnclickListener(0, position));
						holder.rl_layout01_second.setOnClickListener(new MyOnclickListener(1, position));
						holder.rl_layout01_third.setOnClickListener(new MyOnclickListener(2, position));
						holder.rl_layout01_four.setOnClickListener(new MyOnclickListener(3, position));
					}
				}
			}
		}

		return convertView;
	}
	
	/**
	 * 获取文章
	 */
	private void getArticle(String [] infoArray) {
		if(null != infoArray){
			for (String string : infoArray) {
			}
		}
		// A new fetch starts only when none is running; a tap during a running fetch starts
		// nothing, and the running task's result decides what opens.
		if(mClickArticleTask == null || mClickArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
			mClickArticleTask = new ClickArticleTask(infoArray);
			mClickArticleTask.setListener(mClickArticleAsynTaskListener);
			TaskParams params = new TaskParams();
			// The ids reach the task through its constructor; nothing is put into these params.
			mClickArticleTask.execute(params);
		}
	}
	
	private TaskListener mClickArticleAsynTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "mClickAsyn";
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// A null result counts as a failed fetch and shows a toast; a non-empty list opens
			// ArticleActivity, and an empty one only closes the dialog.
			if (result != null) {
				info = (List<InfoVo>) result;
				if (info != null && info.size() > 0) {
					// The tapped slot must exist in the result: slot index 3 needs at least four
					// articles, otherwise nothing opens.
					if (info.size() > mInfoNum) {
						Intent intent = new Intent(mContext, ArticleActivity.class);
						// The whole list goes along with the tapped index, and the author id comes
						// from the tapped entry.
						intent.putExtra("ARTICLE_LISTS", (Serializable) info);
						intent.putExtra("ARTICLE_USER_ID", info.get(mInfoNum).getUser_id());
						intent.putExtra("ARTICLE_POSITION", mInfoNum);
						intent.putExtra("ARTICLE_IS_MY_ARTICLE", false);
						mContext.startActivity(intent);
					}
				}

			} else {
				Toast.makeText(mContext, R.string.getdata_failed, Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * Fills one slot per call and then recurses to the next, so a call with tempNum 1 fills up to
	 * four slots, each from the next flip at num. Example with ten flips and four-slot templates:
	 * page 0 records start 0 and takes flips 0 to 3, leaving num at 4; page 1 records 4 and takes
	 * flips 4 to 7; redrawing page 0 later resets num to 0 from flipNums.
	 */
	private void setFlipsData(ViewHolder holder, int position, int tempNum,
			String[] infoArray) {
		if (tempNum == 1) {// 每个模版必须从第一个开始
			// A position not yet in flipNums gets the current num as its start, but only while num
			// is below the last index; with ten flips a page can start at index 8 at most,
			// otherwise it is left empty.
			if (flipNums.size() - 1 < position) {// 增加时
				if (num < mFlips.size() - 1) {
					flipNums.add(num);
				} else
					return;
			} else {// 刷新时
				// Reusing the recorded start makes a redraw show the same flips as before.
				num = flipNums.get(position);
			}
		}

		// Stops after the fourth slot, at the end of the flip list, or after the template's
		// info_num slots, whichever comes first.
		if (tempNum <= 4 && mFlips != null && num <= mFlips.size() - 1 && tempNum<=Integer.parseInt(mTempLates.get(position).getInfo_num())) {
			switch (tempNum) {
			case 1:
				String url1 = Utils.getCustomImgUrl(mFlips.get(num).getImg_url(), params1.width, params1.height);
				// The first slot is cropped to fill its panel; the other three are scaled to fit
				// inside theirs.
				Picasso.with(mContext).load(url1).resize(params1.width, params1.height).centerCrop().into(holder.iv_layout01_first);
				
				holder.tv_layout01_first.setText(mFlips.get(num).getTitle());
				infoArray[0] = mFlips.get(num).getInfo_id();
				break;
			case 2:
				String url2 = Utils.getCustomImgUrl(mFlips.get(num).getImg_url(), params2.width, params2.height);
				Picasso.with(mContext).load(url2).resize(params2.width, params2.height).centerInside().into(holder.iv_layout01_second);
				holder.tv_layout01_second.setText(mFlips.get(num).getTitle());
				infoArray[1] = mFlips.get(num).getInfo_id();
				break;
			case 3:
				String url3 = Utils.getCustomImgUrl(mFlips.get(num).getImg_url(), params3.width, params3.height);
				Picasso.with(mContext).load(url3).resize(params3.width, params3.height).centerInside().into(holder.iv_layout01_third);
				holder.tv_layout01_third.setText(mFlips.get(num).getTitle());
				infoArray[2] = mFlips.get(num).getInfo_id();
				break;
			case 4:
				String url4 = Utils.getCustomImgUrl(mFlips.get(num).getImg_url(), params4.width, params4.height);
				Picasso.with(mContext).load(url4).resize(params4.width, params4.height).centerInside().into(holder.iv_layout01_four);
				holder.tv_layout01_four.setText(mFlips.get(num).getTitle());
				infoArray[3] = mFlips.get(num).getInfo_id();
				break;
			}
			// Advances the shared cursor so the next slot, or the next new page, takes the
			// following flip.
			num++;
			setFlipsData(holder, position, tempNum + 1, infoArray);
		}
	}

	/**
	 * Binds a panel to its slot index and its page position.
	 */
	class MyOnclickListener implements OnClickListener {
		private int mNum;
		private int mPosition;

		public MyOnclickListener(int num, int position) {
			mNum = num;
			mPosition = position;
		}

		public void onClick(View arg0) {
			// Stored in the adapter before any fetch so the task listener opens this slot when
			// results arrive.
			mInfoNum = mNum;
			// A second tap on the page already loaded opens the article straight from info without
			// fetching again.
			if (mPositionTemp == mPosition && info != null && info.size() > 0) {
				if (info.size() > mInfoNum) {
					Intent intent = new Intent(mContext, ArticleActivity.class);
					intent.putExtra("ARTICLE_LISTS", (Serializable) info);
					intent.putExtra("ARTICLE_USER_ID", info.get(mInfoNum).getUser_id());
					intent.putExtra("ARTICLE_POSITION", mInfoNum);
					intent.putExtra("ARTICLE_IS_MY_ARTICLE", false);
					mContext.startActivity(intent);
				}
			} else {
				// Switching pages drops the old results, so the next fetch's result becomes the
				// new cache.
				mPositionTemp = mPosition;
				info = null;
				String [] val=	infoArrayTree.get(String.valueOf(mPosition));
				// A page whose id array was never stored, or is empty, starts no fetch.
				if(val!=null && val.length>0){
					if (pd != null) {
						if (!pd.isShowing())
							pd.show();
					} else {
						pd = CustomProgressDialog.createDialog(mContext);
						pd.setMessage(mContext.getString(R.string.loading_flips));
					}
					
					getArticle(val);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Adds the given amount of items at the end
	 */
	public void addItems(int amount) {
		// Each new item takes the next id from the shared counter; only the larger count reaches
		// the pager.
		for (int i = 0; i < amount; i++) {
			items.add(new Item());
		}
		// We notify that the data has changed
		notifyDataSetChanged();
	}

	/**
	 * Adds the given amount of items at the beginning
	 */
	public void addItemsBefore(int amount) {
		for (int i = 0; i < amount; i++) {
			// Each insert goes to index 0, so the new items end up before all existing ones.
			items.add(0, new Item());
		}
		// We notify that the data has changed
		notifyDataSetChanged();
	}

	/**
	 * Panel sizes of the template laid out last; set by converLayout and read by setFlipsData to
	 * size each image request.
	 */
	RelativeLayout.LayoutParams params1;
	RelativeLayout.LayoutParams params2;
	RelativeLayout.LayoutParams params3;
	RelativeLayout.LayoutParams params4;

	/**
	 * Places the panels by absolute size and top and left margins within the page, choosing the
	 * arrangement by template id; any other id leaves the panels and the params fields unchanged.
	 */
	private void converLayout(String id, int width, int heigh, ViewHolder holder) {
		// A full-width band a third high on top, then a left column two thirds high beside two
		// stacked right cells. With width 720 and height 999: top 720x333, left 360x666 at top
		// 333, right cells 360x333 at (360, 333) and (360, 666).
		if (id.equals("00000001")) {
			holder.rl_layout01_four.setVisibility(View.VISIBLE);

			params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params1.height = heigh / 3;
			params1.width = width;
			params1.setMargins(0, 0, 0, 0);
			holder.rl_layout01_first.setLayoutParams(params1);

			params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params2.height = heigh * 2 / 3;
			params2.width = width / 2;
			params2.setMargins(0, params1.height, 0, 0);
			holder.rl_layout01_second.setLayoutParams(params2);

			params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params3.height = heigh / 3;
			params3.width = width / 2;
			params3.setMargins(params2.width, params1.height, 0, 0);
			holder.rl_layout01_third.setLayoutParams(params3);

			params4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params4.height = heigh / 3;
			params4.width = width / 2;
			params4.setMargins(params2.width, params1.height + params3.height, 0, 0);
			holder.rl_layout01_four.setLayoutParams(params4);
		} else if (id.equals("00000002")) {
			holder.rl_layout01_four.setVisibility(View.VISIBLE);

			params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params1.height = width * 231 / 360;
			params1.width = width * 9 / 25;
			params1.setMargins(0, 0, 0, 0);
			holder.rl_layout01_first.setLayoutParams(params1);

			params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params2.height = width * 231 / 360;
			params2.width = width * 231 / 360;
			params2.setMargins(params1.width, 0, 0, 0);
			holder.rl_layout01_second.setLayoutParams(params2);

			params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params3.height = heigh * 335 / 1132;
			params3.width = width;
			params3.setMargins(0, params1.height, 0, 0);
			holder.rl_layout01_third.setLayoutParams(params3);

			params4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params4.height = heigh * 335 / 1132;
			params4.width = width;
			params4.setMargins(0, params1.height + params3.height, 0, 0);
			holder.rl_layout01_four.setLayoutParams(params4);
		} else if (id.equals("00000003")) {
			holder.rl_layout01_four.setVisibility(View.VISIBLE);

			params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params1.height = heigh * 335 / 1132;
			params1.width = width;
			params1.setMargins(0, 0, 0, 0);
			holder.rl_layout01_first.setLayoutParams(params1);

			params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params2.height = width * 231 / 360;
			params2.width = width * 231 / 360;
			params2.setMargins(0, params1.height, 0, 0);
			holder.rl_layout01_second.setLayoutParams(params2);

			params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params3.height = width * 231 / 360;
			params3.width = width * 9 / 25;
			params3.setMargins(params2.width, params1.height, 0, 0);
			holder.rl_layout01_third.setLayoutParams(params3);

			params4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params4.height = heigh * 335 / 1132;
			params4.width = width;
			params4.setMargins(0, params1.height + params3.height, 0, 0);
			holder.rl_layout01_four.setLayoutParams(params4);
		} else if (id.equals("00000004")) {
			holder.rl_layout01_four.setVisibility(View.GONE);

			params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params1.height = heigh * 565 / 1132;
			params1.width = width * 31 / 90;
			params1.setMargins(0, 0, 0, 0);
			holder.rl_layout01_first.setLayoutParams(params1);

			params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params2.height = heigh * 565 / 1132;
			params2.width = width * 472 / 720;
			params2.setMargins(params1.width, 0, 0, 0);
			holder.rl_layout01_second.setLayoutParams(params2);

			params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params3.height = heigh * 567 / 1132;
			params3.width = width;
			params3.setMargins(0, params2.height, 0, 0);
			holder.rl_layout01_third.setLayoutParams(params3);
		}
	}
}
