/*
 * Resolves the content behind a list of focus images: for each FocusImage it issues a GET to the
 * ad content URL with the image's skip_url as "id", then parses the reply by skip type. Types 1
 * and 3 become a one-element list holding a PlayBean from getContentPlayBean, type 2 becomes a
 * single PlayActivitysVo from getActivesList, and type 4 stores a null value. Results go into a
 * map keyed by type and list index, which the task returns.
 */
package com.fenmevel.task;

import com.fenmevel.model.FocusImage;
import com.fenmevel.model.PlayActivitysVo;
import com.fenmevel.model.PlayBean;
import com.fenmevel.model.User;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据推荐详情中的ad类型，获取相对应的数据
 */
public class PlayDetailsADTask extends GenericTask {

    /**
     * The caller's list is used directly, so it must not be modified while the task runs.
     */
    private List<FocusImage> mList;

    public PlayDetailsADTask(List<FocusImage> list) {
        mList = list;
    }

    @Override
    protected Object _doInBackground(TaskParams... params) {
        // Keys have the form "<type>_<index>": the focus image at index 2 with type 1 is stored
        // under "1_2", so callers can map each result back to its position.
        Map<String, Serializable> playMap = new HashMap<String, Serializable>();
        for (int i = 0; i < mList.size(); i++) {
            // A fresh list for each item, so a type 1 or 3 entry holds only its own PlayBean.
            ArrayList<PlayBean> listPlay = new ArrayList<PlayBean>();
            // skip_url is appended without encoding, so it has to be valid in a query string as it
            // stands.
            String url = NetConfig.PLAY_AD_CONTENT_URL + "?id="
                    + mList.get(i).getSkip_url();
            // The request goes out before the skip type is checked, so items of an unknown or
            // non-numeric type still cost one GET each.
            String result = NetUtil.getJsonStr2Get(url);
            // A skip type that is not a number adds no entry, like an unknown type.
            int skipType;
            try {
                skipType = Integer.parseInt(mList.get(i).getSkip_type());
            } catch (NumberFormatException e) {
                continue;
            }
            // Types 1 and 3 are parsed the same way and differ only in their key prefix.
            switch (skipType) {
            case 1:
                listPlay.add(getContentPlayBean(result));
                playMap.put("1_" + i, listPlay);
                break;
            case 2:
                // 活动
                playMap.put("2_" + i, getActivesList(result));
                break;
            case 3:
                listPlay.add(getContentPlayBean(result));
                playMap.put("3_" + i, listPlay);
                break;
            case 4:
                // Type 4 adds its key with a null value, so containsKey is true while get returns
                // null.
                playMap.put("4_" + i, null);
                break;
            default:
                break;
            }
        }
        // Items whose type is not 1 to 4 leave no key, so the map can have fewer entries than
        // mList.
        return playMap;
    }

    /**
     * Always returns an object. On any failure it is the freshly constructed PlayActivitysVo with
     * no setter called, since every setter runs after parsing succeeds.
     */
    private PlayActivitysVo getActivesList(String strResult) {
        PlayActivitysVo playActivitysVo = new PlayActivitysVo();
        try {

            JSONObject jsonObject = new JSONObject(strResult);
            // A missing "entity" array, an empty one or a null response body raises
            // NullPointerException, which the catch below handles.
            jsonObject = jsonObject.optJSONArray("entity").optJSONObject(0);
            // Only the first element of "entity" is read; further elements are ignored.
            String id = jsonObject.optString("id");
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            String img_url = jsonObject.optString("img_url");
            String active_area = jsonObject.optString("active_area");
            String active_gift = jsonObject.optString("active_gift");
            String gift_num = jsonObject.optString("gift_num");
            String gift_value = jsonObject.optString("gift_value");
            String start_date = jsonObject.optString("start_date");
            String end_date = jsonObject.optString("end_date");
            String user_id = jsonObject.optString("user_id");
            String organizers_id = jsonObject.optString("organizers_id");
            // Numeric fields use optInt, so a missing or non-numeric value becomes 0.
            int join_number = jsonObject.optInt("join_number");
            String show_peoples_num = jsonObject.optString("show_peoples_num");
            String actual_peoples_num = jsonObject
                    .optString("actual_peoples_num");
            int comment_count = jsonObject.optInt("comment_count");
            int click_count = jsonObject.optInt("click_count");
            String timestamp = jsonObject.optString("timestamp");
            int time_int = jsonObject.optInt("time_int");
            playActivitysVo.setId(id);
            playActivitysVo.setTitle(title);
            playActivitysVo.setContent(content);
            playActivitysVo.setImg_url(img_url);
            playActivitysVo.setActive_area(active_area);
            playActivitysVo.setActive_gift(active_gift);
            playActivitysVo.setGift_num(gift_num);
            playActivitysVo.setGift_value(gift_value);
            playActivitysVo.setStart_date(start_date);
            playActivitysVo.setEnd_date(end_date);
            playActivitysVo.setUser_id(user_id);
            playActivitysVo.setOrganizers_id(organizers_id);
            playActivitysVo.setJoin_number(join_number);
            playActivitysVo.setShow_peoples_num(show_peoples_num);
            playActivitysVo.setActual_peoples_num(actual_peoples_num);
            playActivitysVo.setComment_count(comment_count);
            playActivitysVo.setClick_count(click_count);
            playActivitysVo.setTimestamp(timestamp);
            playActivitysVo.setTime_int(time_int);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return playActivitysVo;
    }


    /**
     * Like the activity parser, this catches every Exception, so a null body or empty "entity"
     * yields an empty PlayBean instead of ending the task.
     */
    private PlayBean getContentPlayBean(String strResult) {
        PlayBean playInfo = new PlayBean();
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            JSONArray jsonArray = jsonObject.optJSONArray("entity");
            jsonObject = jsonArray.optJSONObject(0);
            // The "user" object and its three keys are required here. A missing user gives a
            // NullPointerException and a missing key gives a JSONException, and either one leaves
            // the whole PlayBean empty.
            JSONObject jsonUser = jsonObject.optJSONObject("user");
            User user = new User();
            user.setUser_id(jsonUser.getString("user_id"));
            user.setAvata_url(jsonUser.getString("avata_url"));
            user.setUsername(jsonUser.getString("username"));
            // Unlike the user fields, these use opt reads and fall back to empty strings or 0.
            String title = jsonObject.optString("title");
            String id = jsonObject.optString("id");
            String img_url = jsonObject.optString("img_url");
            String img_url_first = jsonObject.optString("img_url_first");
            String content = jsonObject.optString("content");
            String content2 = jsonObject.optString("content2");
            String audio_url = jsonObject.optString("audio_url");
            String url = jsonObject.optString("url");
            String video = jsonObject.optString("video");
            String timestamp = jsonObject.optString("timestamp");
            int time_int = jsonObject.optInt("time_int");
            String score = jsonObject.optString("score");
            String org_content = jsonObject.optString("org_content");
            int comment_count = jsonObject.optInt("comment_count");
            String user_id = jsonObject.optString("user_id");
            String icon_url = jsonObject.optString("icon");
            // All setters run only after every read above has succeeded, which is why a failure
            // returns a PlayBean with nothing set.
            playInfo.setAudio_url(audio_url);
            playInfo.setComment_count(comment_count);
            playInfo.setOrg_content(org_content);
            playInfo.setId(id);
            playInfo.setImg_url(img_url);
            playInfo.setImg_first_url(img_url_first);
            playInfo.setIcon_url(icon_url);
            playInfo.setScore(score);
            playInfo.setTime_int(time_int);
            playInfo.setTimestamp(timestamp);
            playInfo.setTime_int(time_int);
            playInfo.setUser_id(user_id);
            playInfo.setVideo(video);
            playInfo.setUser(user);
            playInfo.setTitle(title);
            playInfo.setContent2(content2);
            playInfo.setContent(content);
            playInfo.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return playInfo;
    }

}
