/*
 * Holds one row of the local list: a company's name, address, distance, thumbnail, type code,
 * discount type, rating, average price and notice text, plus further flags, banner images and
 * coordinates. LocalListView reads it through the getters to fill a row, and a row whose
 * more-button flag is set shows only its more layout. The constructor gives every String an empty
 * value and every Bitmap null, so the view can call setText and equals on the strings without null
 * checks unless a setter stores null.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class LocalListFieldData {
	/**
	 * Starts at -1, unlike the numeric fields that start at 0.
	 */
	private int companyno;
	private String company;
	private String address;
	private int cpcnt;
	private String distance;
	/**
	 * LocalListView shows a badge only for values 1 to 4, one per entry of its saletypeId table; 0
	 * and any other value hide the badge.
	 */
	private int saletype;
	private int sponspin;
	private int pinbaner;
	/**
	 * When null, LocalListView shows the list_bg_pic placeholder drawable instead.
	 */
	private Bitmap thumb;
	private String thumbname;
	/**
	 * Packed code: LocalListView uses type / 100 as the row and type % 100 as the column of
	 * GlobalState.CPN_TYPE_IDLIST, so 203 picks row 2, column 3.
	 */
	private int type;
	private int pbn_type;
	private String url;
	private double latitude;
	private double longitude;
	private Bitmap pbn_img;
	private Bitmap pbn_simg;
	private String pbn_imgname;
	private String pbn_simgname;
	private int stampcnt;
	private String noticont;
	private boolean isMoreBtn;
	/**
	 * Passed unchanged to RatingBar.setProgress.
	 */
	private int star;
	/**
	 * An empty string hides the average-price text and both its labels.
	 */
	private String avgconprice;

	public LocalListFieldData() {
		companyno = -1;
		company = "";
		address = "";
		cpcnt = 0;
		distance = "";
		saletype = 0;
		sponspin = 0;
		pinbaner = 0;
		thumb = null;
		thumbname = "";
		type = 0;
		pbn_type =0;
		url = "";
		latitude = 0.0;
		longitude = 0.0;

		pbn_img = null;
		pbn_simg = null;
		pbn_imgname = "";
		pbn_simgname = "";
		stampcnt = 0;

		noticont = "";
		isMoreBtn = false;

		star = 0;
		avgconprice = "";
	}
	public String getNoticont(){return noticont;}
	public void setNoticont(String noticonttemp){
		noticont = noticonttemp;
	}

	public int getStar(){return star;}
	public void setStar(int startemp){
		star = startemp;
	}
	public String getAvgconprice(){return avgconprice;}
	public void setAvgconprice(String avgconpricetemp){
		avgconprice = avgconpricetemp;
	}


	public int getCompanyNo(){return companyno;}
	public String getCompany(){return company;}
	public String getAddress(){return address;}
	public int getCpCnt(){return cpcnt;}
	public String getDistance(){return distance;}
	public int getSaletype(){return saletype;}
	public int getSponspin(){return sponspin;}
	public int getPinbaner(){return pinbaner;}
	public Bitmap getThumb(){return thumb;}
	public String getThumbName(){return thumbname;}
	public int getType(){return type;}
	public int getPbnType(){return pbn_type;}
	public String getPbnImgName(){return pbn_imgname;}
	public Bitmap getPbnImg(){return pbn_img;}
	public String getPbnSImgName(){return pbn_simgname;}
	public Bitmap getPbnSImg(){return pbn_simg;}
	public String getUrl(){return url;}
	public double getLatitude(){return latitude;}
	public double getLongitude(){return longitude;}
	public boolean isMoreBtn(){return isMoreBtn;}
	public int getStampCnt(){return stampcnt;}
	
	public void setCompanyNo(int _companyno){ companyno = _companyno; }
	public void setCompany(String _company){ company = _company; }
	public void setAddress(String _address){ address = _address; }
	public void setCpCnt(int _cpcnt){ cpcnt = _cpcnt; }
	/**
	 * Sets the field read by getDistance.
	 */
	public void setCpDistance(String _distance){ distance = _distance; }
	public void setSaletype(int _saletype){ saletype = _saletype; }
	public void setSponspin(int _sponspin){ sponspin = _sponspin; }
	public void setPinbaner(int _pinbaner){ pinbaner = _pinbaner; }
	public void setThumb(Bitmap _thumb){ thumb = _thumb; }
	public void setThumbName(String _thumbname){ thumbname = _thumbname; }
	/**
	 * Sets the field read by getType.
	 */
	public void setCpType(int _type){ type = _type; }
	public void setPbnType(int _pbn_type){ pbn_type = _pbn_type; }
	public void setPbnImgName(String _url){ pbn_imgname = _url; }
	public void setPbnImg(Bitmap _bitmap){ pbn_img = _bitmap; }
	public void setPbnSImgName(String _url){ pbn_simgname = _url; }
	public void setPbnSImg(Bitmap _bitmap){ pbn_simg = _bitmap; }
	public void setUrl(String _url){url = _url;};
	public void setLatitude(double _latitude){latitude = _latitude;};
	public void setLongitude(double _longitude){longitude = _longitude;};
	public void setIsMoreBtn(boolean _ismore){isMoreBtn = _ismore;};
	public void setStampCnt(int _stampcnt){stampcnt = _stampcnt;};
}
