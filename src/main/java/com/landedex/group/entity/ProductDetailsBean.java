/*
 * Maps the product detail answer onto four public parts that a screen reads together: team for the
 * product itself, xinxi for its shop's contact data, qita for the shop's other products and pl for
 * the comments. The fields are public and most also have getters, so they can be read either way.
 * PlBean has no getters at all, so comment rows are read only through its fields. All money
 * amounts and counts arrive as strings and must be parsed by the caller.
 */
package com.landedex.group.entity;

import java.util.List;

/**
 * Product detail answer of team.php: the product (team), its shop (xinxi), other products of the
 * shop (qita) and the comments (pl).
 */
public class ProductDetailsBean {

    public TeamBean team;
    public XinxiBean xinxi;
    public List<QitaBean> qita;
    public List<PlBean> pl;

    public TeamBean getTeam() {
        return team;
    }

    public XinxiBean getXinxi() {
        return xinxi;
    }

    public List<QitaBean> getQita() {
        return qita;
    }

    public List<PlBean> getPl() {
        return pl;
    }

    /**
     * Prices are strings; pre_shuliang is the amount taken off the first payment.
     */
    public static class TeamBean {
        /**
         * image, image1 and image2 are three separate picture values; any of them may be null when
         * absent from the answer.
         */
        public String image;
        public String image1;
        public String image2;
        public String title;
        public String team_price;
        /**
         * pre_shuliang has no getter, unlike the other TeamBean fields, so callers read it through
         * the public field.
         */
        public String pre_shuliang;
        public String summary;
        public String now_number;
        public String notice;
        public String detail;
        public String market_price;

        public String getImage() {
            return image;
        }

        public String getImage1() {
            return image1;
        }

        public String getImage2() {
            return image2;
        }

        public String getTitle() {
            return title;
        }

        public String getTeam_price() {
            return team_price;
        }

        public String getSummary() {
            return summary;
        }

        public String getNow_number() {
            return now_number;
        }

        public String getNotice() {
            return notice;
        }

        public String getDetail() {
            return detail;
        }

        public String getMarket_price() {
            return market_price;
        }
    }

    public static class XinxiBean {
        public String title;
        public String address;
        public String phone;

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * juli is the distance in metres.
     */
    public static class QitaBean {
        public String id;
        public String image;
        public String title;
        public String summary;
        public String team_price;
        public String market_price;
        public String now_number;
        /**
         * juli is the only double among these fields. It is 0 when the key is absent, not null, so
         * a missing distance cannot be told apart from a distance of zero.
         */
        public double juli;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getTeam_price() {
            return team_price;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getNow_number() {
            return now_number;
        }

        public double getJuli() {
            return juli;
        }
    }

    /**
     * comment_time is in unix seconds.
     */
    public static class PlBean {
        /**
         * comment_time stays a string of seconds. A caller multiplies it by 1000 for millisecond
         * time APIs; for example, 1000 seconds becomes 1000000 ms.
         */
        public String realname;
        public String comment_content;
        public String comment_time;
    }
}
