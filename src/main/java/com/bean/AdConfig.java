/*
 * Holds ad and app configuration as plain mutable beans. The top-level AdConfig owns the shenhe
 * flag, req_next_time, key sets per ad network, ad entries per placement, clipboard entries,
 * app-name entries and a list of marks. Nested static classes model each sub-object, and their
 * accessors do no checks, so an object field nobody set stays null and an int field stays 0. Field
 * names mirror the snake_case keys quoted in the sample comments, giving the classes the same
 * shape as that keyed data.
 */
package com.bean;

import com.cytetor.SdAdInfo;

import java.util.List;

public class AdConfig {

    /**
     * Int fields such as this one and req_next_time read 0 until set, and nothing here tells an
     * absent value from a real 0.
     */
    private int shenhe;
    private UcConfig uc_config;
    private AdKeyAll ad_config;
    private int req_next_time;
    private LocationConfigBean location_config;
    /**
     * The list setters store the caller's list itself, not a copy, so later changes to that list
     * show through the getters.
     */
    private List<ClipboardConfigBean> clipboard_config;
    /**
     * Unlike the other fields, this name starts with a capital letter, though its accessors are
     * still getAppname_config and setAppname_config.
     */
    private List<AppnameConfigBean> Appname_config;
    private List<String> mark;

    public UcConfig getUc_config() {
        return uc_config;
    }

    public void setUc_config(UcConfig uc_config) {
        this.uc_config = uc_config;
    }

    public AdKeyAll getAd_config() {
        return ad_config;
    }

    public void setAd_config(AdKeyAll ad_config) {
        this.ad_config = ad_config;
    }

    public int getShenhe() {
        return shenhe;
    }

    public void setShenhe(int shenhe) {
        this.shenhe = shenhe;
    }


    public int getReq_next_time() {
        return req_next_time;
    }

    public void setReq_next_time(int req_next_time) {
        this.req_next_time = req_next_time;
    }

    public LocationConfigBean getLocation_config() {
        return location_config;
    }

    public void setLocation_config(LocationConfigBean locationConfigBean) {
        this.location_config = locationConfigBean;
    }

    public List<ClipboardConfigBean> getClipboard_config() {
        return clipboard_config;
    }

    public void setClipboard_config(List<ClipboardConfigBean> list) {
        this.clipboard_config = list;
    }

    public List<AppnameConfigBean> getAppname_config() {
        return Appname_config;
    }

    public void setAppname_config(List<AppnameConfigBean> appname_config) {
        this.Appname_config = appname_config;
    }

    public List<String> getMark() {
        return mark;
    }

    public void setMark(List<String> mark) {
        this.mark = mark;
    }

    /**
     * A one-field wrapper; getUc_config returns null if it was never set, so callers must check
     * before reading uc_appname.
     */
    public static class UcConfig {
        /**
         * uc_appname : 联盟UC
         */
        private String uc_appname;

        public String getUc_appname() {
            return uc_appname;
        }

        public void setUc_appname(String uc_appname) {
            this.uc_appname = uc_appname;
        }
    }


    /**
     * Groups one AdKeyConfig under csj and one under gdt, and either one stays null if it was
     * never set.
     */
    public static class AdKeyAll{
        /**
         * These two fields are package-private, unlike the rest of the class, so code in com.bean
         * can reach them without the accessors.
         */
        AdKeyConfig csj;
        AdKeyConfig gdt;

        public AdKeyConfig getGdt() {
            return gdt;
        }

        public void setGdt(AdKeyConfig gdt) {
            this.gdt = gdt;
        }

        public AdKeyConfig getCsj() {
            return csj;
        }

        public void setCsj(AdKeyConfig csj) {
            this.csj = csj;
        }

        /**
         * Holds four string ids for one network: an app id plus one id each for the splash, dialog
         * and list slots, the same three slots that LocationConfigBean fills with AdBean entries.
         */
        public static class AdKeyConfig{
            private String appId;
            private String splashId;
            private String dialogId;
            private String listId;

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public String getSplashId() {
                return splashId;
            }

            public void setSplashId(String splashId) {
                this.splashId = splashId;
            }

            public String getDialogId() {
                return dialogId;
            }

            public void setDialogId(String dialogId) {
                this.dialogId = dialogId;
            }

            public String getListId() {
                return listId;
            }

            public void setListId(String listId) {
                this.listId = listId;
            }
        }
    }


    /**
     * Placement codes run from 1 to 7; the sample AdBean pairs location_id 1 with a start-page
     * location name, matching LOCATION_SPLASH.
     */
    public final static int LOCATION_SPLASH = 1;
    public final static int LOCATION_LIST = 2;
    public final static int LOCATION_RIGHT_BOTTOM = 3;
    public final static int LOCATION_LEFT_BOTTOM = 4;
    public final static int LOCATION_RIGHT_TOP = 5;
    public final static int LOCATION_LEFT_TOP = 6;
    public final static int LOCATION_CENTER = 7;

    /**
     * Ad kind codes run from 1 to 4; nothing in this class checks that an int field holds one of
     * these values.
     */
    public final static int TYPE_GDT = 1;
    public final static int TYPE_TT = 2;
    public final static int TYPE_CUS_IMG = 3;
    public final static int TYPE_CUS_VIDEO = 4;

    /**
     * Holds one AdBean per slot (splash, list and dialog), and a slot with no entry stays null.
     */
    public static class LocationConfigBean {

        private AdBean splashAd;

        public AdBean getSplashAd() {
            return splashAd;
        }

        public void setSplashAd(AdBean splashAd) {
            this.splashAd = splashAd;
        }

        public AdBean getListAd() {
            return listAd;
        }

        public void setListAd(AdBean listAd) {
            this.listAd = listAd;
        }

        public AdBean getDialogAd() {
            return dialogAd;
        }

        public void setDialogAd(AdBean dialogAd) {
            this.dialogAd = dialogAd;
        }

        private AdBean listAd;
        private AdBean dialogAd;

        /**
         * Describes one placement record: ids linking it to an ad, a qudao_id and a location, plus
         * a status, a location name, the network payload in ad_info and a type code.
         */
        public static class AdBean {
            /**
             * id : 1
             * ad_id : 1
             * qudao_id : 1
             * create_time : null
             * location_id : 1
             * status : 1
             * location_name : 启动页
             * ad_info : {"id":"1","appId":"dfadfadfadf","spaceId":"adfadfadf","ad_address":"adfadf","push":1,"g_id":0,"tp":1,"bt":0}
             * type : 1
             */

            private int id;
            private int ad_id;
            private int qudao_id;
            /**
             * It is typed as Object because the sample value is null, so whatever is stored here
             * is kept untyped and callers must cast it.
             */
            private Object create_time;
            private int location_id;
            private int status;
            private String location_name;
            /**
             * The nested payload is kept as an SdAdInfo, since the sample shows it as an object
             * with its own ids and numeric flags.
             */
            private SdAdInfo ad_info;
            private int type;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getAd_id() {
                return ad_id;
            }

            public void setAd_id(int ad_id) {
                this.ad_id = ad_id;
            }

            public int getQudao_id() {
                return qudao_id;
            }

            public void setQudao_id(int qudao_id) {
                this.qudao_id = qudao_id;
            }

            public Object getCreate_time() {
                return create_time;
            }

            public void setCreate_time(Object create_time) {
                this.create_time = create_time;
            }

            public int getLocation_id() {
                return location_id;
            }

            public void setLocation_id(int location_id) {
                this.location_id = location_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getLocation_name() {
                return location_name;
            }

            public void setLocation_name(String location_name) {
                this.location_name = location_name;
            }

            public SdAdInfo getAd_info() {
                return ad_info;
            }

            public void setAd_info(SdAdInfo ad_info) {
                this.ad_info = ad_info;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }

    /**
     * One clipboard entry made of an int id and two strings, content and tip; AdConfig keeps a
     * list of these in clipboard_config.
     */
    public static class ClipboardConfigBean {
        /**
         * id : 1
         * content : 01
         * tip : 01
         */

        private int id;
        private String content;
        private String tip;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }

    /**
     * One id and name pair; AdConfig keeps a list of these under Appname_config.
     */
    public static class AppnameConfigBean {
        /**
         * id : 1
         * name : xxxb
         */

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
