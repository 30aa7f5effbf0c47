/*
 * Serializable pair of a template id and the count of cells it fills, both as Strings.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 栏目信息中模板所占格数的实体类
 */
public class Template implements Serializable {

    private static final long serialVersionUID = 8737499045603380691L;
    private String template_id;
    private String info_num;

    @Override
    public String toString() {
        // Prints both fields for logging, showing null as "null".
        return "Template [template_id=" + template_id + ", info_num=" + info_num + "]";
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getInfo_num() {
        return info_num;
    }

    public void setInfo_num(String info_num) {
        this.info_num = info_num;
    }

}
