/*
 * Fires a GET at the add-score endpoint for the id passed to the constructor, ignores the reply
 * and always returns null.
 */
package com.fenmevel.task;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;

public class PlayClickTask extends GenericTask {

    private String id;

    public PlayClickTask(String id) {
        this.id = id;
    }

    @Override
    protected Object _doInBackground(TaskParams... params) {
        String url = NetConfig.SERVER_URL + "/games/game_add_score?id=" + id;
        NetUtil.getJsonStr2Get(url);
        return null;
    }
}
