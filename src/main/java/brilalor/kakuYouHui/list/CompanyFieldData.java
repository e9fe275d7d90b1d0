/*
 * Holds the detail record for one company: identity, contact and address, map coordinates, intro
 * texts, a brief-info block, a rating and three lists of coupon, reply and stamp entries. The
 * record types for those parts are inner, non-static classes, so code outside this class creates
 * them through the newCpData, newReplyData and newStampData factories, which bind them to this
 * company object. The lists have no setters; callers fill them by adding to the live lists that
 * getCpList, getReplyList and getStampList return. getStar clamps an out-of-range rating as it
 * reads it.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class CompanyFieldData {

    private int companyno = 0;
    private String company = "";
    private String thumbname = "";
    private Bitmap thumb = null;
    private int type = 0;
    private String phone = "";
    private String address1 = "";
    private String address2 = "";
    private int gooder = 0;
    private int goodyn = 0;
    private int investor = 0;
    /**
     * Coordinates are doubles here, whereas BestStampListFieldData stores floats.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String companyintro = "";
    private String companyotherinfo = "";
    /**
     * Starts as an empty ComBriefInfo, so getCompanyBriefInfo returns a usable object before any
     * brief info is set.
     */
    private ComBriefInfo companybriefinfo = new ComBriefInfo();
    private String distance = "";
    /**
     * Each list starts empty and is the same object every getter call returns, so additions made
     * through a getter persist in this record.
     */
    private List<ComCouponList> cplist = new ArrayList();
    private List<ComReplyList> replylist = new ArrayList();
    private List<ComStampList> stamplist = new ArrayList();
    //평점
    private int star = 0;


    /**
     * The context argument is ignored; every field keeps its initializer.
     */
    public CompanyFieldData(Context ctx) {
    }


    /**
     * Only constructs a CompanyPhotoData; this record keeps no reference to the result.
     */
    public CompanyPhotoData newPhotoData() {
        return new CompanyPhotoData();
    }

    /**
     * Inner classes need an enclosing instance, so callers get new entries here; an entry is not
     * added to its list until the caller adds it.
     */
    public ComCouponList newCpData() {
        return new ComCouponList();
    }

    public ComReplyList newReplyData() {
        return new ComReplyList();
    }

    public ComStampList newStampData() {
        return new ComStampList();
    }

    //Read
    public int getCompanyNo() {
        return companyno;
    }

    public String getCompany() {
        return company;
    }

    public String getThumbName() {
        return thumbname;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public int getGooder() {
        return gooder;
    }

    public int getGoodYN() {
        return goodyn;
    }

    public int getInvestor() {
        return investor;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCompanyIntro() {
        return companyintro;
    }

    public String getCompanyOtherInfo() {
        return companyotherinfo;
    }

    public ComBriefInfo getCompanyBriefInfo() {
        return companybriefinfo;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ComCouponList> getCpList() {
        return cplist;
    }

    public List<ComReplyList> getReplyList() {
        return replylist;
    }

    public List<ComStampList> getStampList() {
        return stamplist;
    }

    public int getStar() {
        // Ratings above 5 are reset to 0 and written back, so 7 reads as 0 from then on while 5
        // stays 5; negative values pass through unchanged.
        if (star > 5)
            this.star = 0;
        return star;
    }



    /*write*/

    public void setCompanyNo(int companyno) {
        this.companyno = companyno;
    }

    public void setCompany(String companyname) {
        this.company = companyname;
    }

    public void setThumbName(String thumbname) {
        this.thumbname = thumbname;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setGooder(int gooder) {
        this.gooder = gooder;
    }

    public void setGoodYN(int goodyn) {
        this.goodyn = goodyn;
    }

    public void setInvestor(int investor) {
        this.investor = investor;
    }

    public void setLatitude(double lat) {
        this.latitude = lat;
    }

    public void setLongitude(double lon) {
        this.longitude = lon;
    }

    public void setCompanyIntro(String intro) {
        this.companyintro = intro;
    }

    public void setCompanyOtherInfo(String otherinfo) {
        this.companyotherinfo = otherinfo;
    }

    /**
     * Replaces the brief-info object; passing null makes getCompanyBriefInfo return null.
     */
    public void setCompanyBriefInfo(ComBriefInfo briefinfo) {
        this.companybriefinfo = briefinfo;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * No range check on write; the clamp happens only when getStar reads the value.
     */
    public void setStar(int star) {
        this.star = star;
    }

    //ComBriefInfo getter, setter
    public class ComBriefInfo {
        /**
         * Brief-info texts, each starting as "" so a fresh object yields empty strings rather than
         * null.
         */
        private String typicalmenu = "";
        private String worktime = "";
        private String resttime = "";
        private String position = "";
        private String parking = "";
        private String seat = "";
        private String notice = "";
        private String facility = "";

        public String getTypicalMenu() {
            return this.typicalmenu;
        }

        public String getWorkTime() {
            return this.worktime;
        }

        public String getRestTime() {
            return this.resttime;
        }

        public String getPosition() {
            return this.position;
        }

        public String getParking() {
            return this.parking;
        }

        public String getSeat() {
            return this.seat;
        }

        public String getNotice() {
            return this.notice;
        }

        public String getFacility() {
            return this.facility;
        }

        public void setTypicalMenu(String typicalmenu) {
            this.typicalmenu = typicalmenu;
        }

        public void setWorkTime(String worktime) {
            this.worktime = worktime;
        }

        public void setRestTime(String resttime) {
            this.resttime = resttime;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setParking(String parking) {
            this.parking = parking;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setFacility(String facility) {
            this.facility = facility;
        }
    }

    //CouponList getter, setter
    public class ComCouponList {
        /**
         * Coupon entry fields all start at 0 or ""; usetime is held as text and nothing here
         * parses it.
         */
        private int cpno = 0;
        private String content = "";
        private String usetime = "";
        private String caution = "";

        public int getCpNo() {
            return this.cpno;
        }

        public String getContent() {
            return this.content;
        }

        public String getUseTime() {
            return this.usetime;
        }

        public String getCaution() {
            return this.caution;
        }

        public void setCpNo(int cpno) {
            this.cpno = cpno;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setUseTime(String usetime) {
            this.usetime = usetime;
        }

        public void setCaution(String caution) {
            this.caution = caution;
        }
    }


    //ReplyList getter, setter
    public class ComReplyList {
        private int commidx = 0; // 덧글번호
        private String commtitle = ""; // 덧글내용
        private int commtype = 0; // 덧글분류
        private String communame = ""; // 회원이름
        private String commimgurl = "";
        /**
         * Starts null and is set only through setBitmap; nothing links it to commimgurl.
         */
        private Bitmap bitmap = null;
        /**
         * The average price is text defaulting to "0", and the phone type defaults to "Android"
         * until SetCommPhoneType changes it.
         */
        private String commavgconprice = "0";
        private String commphonetype = "Android";

        public String getCommPhoneType() {
            return this.commphonetype;
        }

        public int getCommIdx() {
            return this.commidx;
        }

        public String getCommTitle() {
            return this.commtitle;
        }

        public int getCommType() {
            return this.commtype;
        }

        public String getCommUname() {
            return this.communame;
        }

        public String getCommImgUrl() {
            return this.commimgurl;
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public String getCommAvgConprice() {
            return this.commavgconprice;
        }

        public void setCommIdx(int commidx) {
            this.commidx = commidx;
        }

        public void setCommTitle(String commtitle) {
            this.commtitle = commtitle;
        }

        public void setCommType(int commtype) {
            this.commtype = commtype;
        }

        public void setCommUname(String communame) {
            this.communame = communame;
        }

        public void setCommImgUrl(String commimgurl) {
            this.commimgurl = commimgurl;
        }

        public void setBitmap(Bitmap bm) {
            this.bitmap = bm;
        }

        /**
         * These two setters start with a capital S, unlike the other setters, so callers must use
         * the exact names SetCommAvgConprice and SetCommPhoneType.
         */
        public void SetCommAvgConprice(String avgconprice) {
            this.commavgconprice = avgconprice;
        }

        public void SetCommPhoneType(String commphonetype) {
            this.commphonetype = commphonetype;
        }
    }

    //Stampgetter, setter
    public class ComStampList {
        /**
         * Stamp entry fields start at 0 or ""; stcnt is an int count, unlike the string fields
         * beside it.
         */
        private int stno = 0;
        private String stcontent = "";
        private int stcnt = 0;
        private String stcaution = "";

        public int getStNo() {
            return this.stno;
        }

        public String getStContent() {
            return this.stcontent;
        }

        public int getStCnt() {
            return this.stcnt;
        }

        public String getStCaution() {
            return this.stcaution;
        }

        public void setStNo(int stno) {
            this.stno = stno;
        }

        public void setStContent(String stcontent) {
            this.stcontent = stcontent;
        }

        public void setStCnt(int stcnt) {
            this.stcnt = stcnt;
        }

        public void setStCaution(String stcaution) {
            this.stcaution = stcaution;
        }
    }


}
