/*
 * Describes a news reply as Gson reads it: the status fields from Response plus one NewsData per
 * category, each carrying its news items. Field names match the JSON keys.
 */
package com.draralio.weather.net;

public class NewsResponse extends Response {
    public NewsData[] data;

    public static class NewsData{
        public String cate_name;
        public int cate_id;
        public long update_time;
        public NewsContent[] content_list;
    }

    public static class NewsContent {
    	public String news_id;
        public String news_title;
        public String news_content;
        public String detail_url;
        public String share_icon;
        public String thumbnail_pic;
        public String thumbnail_pic_s;
        public String thumbnail_pic_m;
        public String thumbnail_pic_h;
        public String thumbnail_pic_w;
        public String banner_image;

    }
}
