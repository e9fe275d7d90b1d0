/*
 * Builds and sends multipart/form-data POST requests by hand. Fields added through AddBodyField
 * are written as form parts by every builder method, and those lists are never cleared, so fields
 * pile up across calls on one instance. The builder methods replace client and _newPostMsg;
 * getThumbsHttpPost and getDownHttpPost also execute the request at once. The other three only
 * build it, and downloadText must then be called to send it with the stored client and read the
 * reply as text.
 */
package brilalor.kakuYouHui.global;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MakeHttpPost {
	/**
	 * Overwritten by each builder call and by downloadText; callers can read the last reply here.
	 */
	public HttpResponse response;
	public HttpClient client;
	public HttpPost _newPostMsg;
	
	/**
	 * Kept index-aligned with fieldValueArr; entry i of each list forms one form part.
	 */
	ArrayList<String> fieldNameArr = new ArrayList<String>();
	ArrayList<String> fieldValueArr = new ArrayList<String>();
	
	public void AddBodyField(String aFName, String aFValue){
		fieldNameArr.add(aFName);
		fieldValueArr.add(aFValue);
	}
	
	/**
	 * Sends a POST with no body and no fields; ClientProtocolException and IOException reach the
	 * caller instead of being caught.
	 */
	public HttpResponse getThumbsHttpPost(String strUrl) throws ClientProtocolException, IOException{
		client = new DefaultHttpClient();
		response = null;
		_newPostMsg = new HttpPost(strUrl);
		
		response = client.execute(_newPostMsg);
		return response;
	}
	
	public HttpPost getHttpPost(String strUrl){
		client = new DefaultHttpClient();
		response = null;
		_newPostMsg = new HttpPost(strUrl);
		
		try {
			String _msgEntity = new String();
			// The header boundary is "------uploader"; body delimiters prepend the required two
			// extra dashes, giving "--------uploader", and the closing line adds two trailing
			// dashes.
			_newPostMsg.setHeader("Content-Type", "multipart/form-data; boundary=------uploader");

			for (int i=0; i<fieldNameArr.size(); i++) {
				_msgEntity += "--------uploader" + "\r\n";							// 시작STX. Field 구분자
				_msgEntity += "Content-Disposition: form-data; name=\"" + fieldNameArr.get(i).toString() + "\"" + "\r\n\r\n";	// Field 이름
				_msgEntity += fieldValueArr.get(i).toString() + "\r\n";				// Field값
			}

			_msgEntity += "--------uploader--" + "\r\n";

			// getBytes uses the platform default charset, so non-ASCII field values are encoded
			// with it.
			byte[]	_entByte = _msgEntity.getBytes();
			ByteArrayEntity _byteArrEnt = new ByteArrayEntity(_entByte);
			_newPostMsg.setEntity(_byteArrEnt);
			
			// Returns the built request without sending it; pass it to the caller or call
			// downloadText next. On any exception it logs and returns null.
			return _newPostMsg;

		} catch (Exception e) {
			Log.i("Goods", "Other exception downloading text : "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * Appends a binary part named LISTFILE after the fields; reallen bytes are copied from b, so
	 * reallen must not exceed b.length or arraycopy throws and the method returns null.
	 */
	public HttpPost getImageHttpPost(String strUrl, String filename, byte[] b, int reallen){
		client = new DefaultHttpClient();
		response = null;
		_newPostMsg = new HttpPost(strUrl);
		
		try {
			String _msgEntity = new String();
			_newPostMsg.setHeader("Content-Type", "multipart/form-data; boundary=------uploader");

			for (int i=0; i<fieldNameArr.size(); i++) {
				_msgEntity += "--------uploader" + "\r\n";							// 시작STX. Field 구분자
				_msgEntity += "Content-Disposition: form-data; name=\"" + fieldNameArr.get(i).toString() + "\"" + "\r\n\r\n";	// Field 이름
				_msgEntity += fieldValueArr.get(i).toString() + "\r\n";				// Field값
			}

			// With no image bytes the body just closes after the text fields.
			if(b == null){
				_msgEntity += "--------uploader--" + "\r\n";
				byte[]	_entByte = _msgEntity.getBytes();
				ByteArrayEntity _byteArrEnt = new ByteArrayEntity(_entByte);
				_newPostMsg.setEntity(_byteArrEnt);
			}else{
				_msgEntity += "--------uploader" + "\r\n";							// 시작STX. Field 구분자
				_msgEntity +=  "Content-Disposition: form-data; name=\"" + "LISTFILE" + "\"" + "; filename=" + "\"" + filename + "\"" + "\r\n";	// Field 이름
				_msgEntity += "Content-Type: image/pjpeg" + "\r\n" + "Content-Transfer-Encoding: binary" + "\r\n"+ "\r\n";

				byte[]	_entByte = _msgEntity.getBytes();
				// Header text and image bytes are joined in byte arrays rather than a String so
				// the binary data is not altered by charset conversion.
				byte[] tmp = new byte[_entByte.length+reallen];
				
				System.arraycopy(_entByte, 0, tmp, 0, _entByte.length);
				System.arraycopy(b, 0, tmp, _entByte.length, reallen);
				
				// The CRLF before the closing delimiter belongs to the delimiter, so the image
				// bytes end exactly at reallen. For example, a 200-byte header and reallen 5000
				// give a 5200-byte array before this 20-byte tail is added.
				String strTmp = "\r\n--------uploader--";
				byte[] tmpStr = new byte[tmp.length+strTmp.getBytes().length];
				System.arraycopy(tmp, 0, tmpStr, 0, tmp.length);
				System.arraycopy(strTmp.getBytes(), 0, tmpStr, tmp.length, strTmp.getBytes().length);
				
				ByteArrayEntity _byteArrEnt = new ByteArrayEntity(tmpStr);
				_newPostMsg.setEntity(_byteArrEnt);
			}
			
			return _newPostMsg;

		} catch (Exception e) {
			Log.i("Goods", "Other exception downloading text : "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * Like getImageHttpPost but the part is named Filedata with type application/octet-stream, and
	 * its header is written even when b is null.
	 */
	public HttpPost getFileHttpPost(String strUrl, String filename, byte[] b, int length){
		client = new DefaultHttpClient();
		response = null;
		_newPostMsg = new HttpPost(strUrl);
		
		try {
			String _msgEntity = new String();
			_newPostMsg.setHeader("Content-Type", "multipart/form-data; boundary=------uploader");

			for (int i=0; i<fieldNameArr.size(); i++) {
				_msgEntity += "--------uploader" + "\r\n";							// 시작STX. Field 구분자
				_msgEntity += "Content-Disposition: form-data; name=\"" + fieldNameArr.get(i).toString() + "\"" + "\r\n\r\n";	// Field 이름
				_msgEntity += fieldValueArr.get(i).toString() + "\r\n";				// Field값
			}

			_msgEntity += "--------uploader" + "\r\n";							// 시작STX. Field 구분자
			_msgEntity += "Content-Disposition: form-data; name=\"" + "Filedata" + "\"" + "; filename=" + "\"" + filename + "\"" + "\r\n";	// Field 이름
			_msgEntity += "Content-Type: application/octet-stream" + "\r\n\r\n";

			// With null bytes the file part is sent empty and the body is then closed.
			if(b == null){
				_msgEntity += "\r\n--------uploader--";
				byte[]	_entByte = _msgEntity.getBytes();
				ByteArrayEntity _byteArrEnt = new ByteArrayEntity(_entByte);
				_newPostMsg.setEntity(_byteArrEnt);
			}else{
				byte[]	_entByte = _msgEntity.getBytes();
				byte[] tmp = new byte[_entByte.length+length];
				
				b.clone();
				
				System.arraycopy(_entByte, 0, tmp, 0, _entByte.length);
				System.arraycopy(b, 0, tmp, _entByte.length, length);
				
				String strTmp = "\r\n--------uploader--";
				byte[] tmpStr = new byte[tmp.length+strTmp.getBytes().length];
				System.arraycopy(tmp, 0, tmpStr, 0, tmp.length);
				System.arraycopy(strTmp.getBytes(), 0, tmpStr, tmp.length, strTmp.getBytes().length);
				
				ByteArrayEntity _byteArrEnt = new ByteArrayEntity(tmpStr);
				_newPostMsg.setEntity(_byteArrEnt);
			}
			
			return _newPostMsg;

		} catch (Exception e) {
			Log.i("Goods", "Other exception downloading text : "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * Requests bytes start through end inclusive via the Range header, then sends the fields and
	 * executes at once; any exception is logged and yields null.
	 */
	public HttpResponse getDownHttpPost(String strUrl, long start, long end){
		client = new DefaultHttpClient();
		response = null;
		_newPostMsg = new HttpPost(strUrl);
		
		try {
			String _msgEntity = new String();
			_newPostMsg.setHeader("Content-Type", "multipart/form-data; boundary=------uploader");
			
			// start 0 and end 1023 give "bytes=0-1023", the first 1024 bytes.
			String bytes = "bytes=" + String.valueOf(start) + "-" + String.valueOf(end);
			_newPostMsg.setHeader("Range", bytes);

			for (int i=0; i<fieldNameArr.size(); i++) {
				_msgEntity += "--------uploader" + "\r\n";							// 시작STX. Field 구분자
				_msgEntity += "Content-Disposition: form-data; name=\"" + fieldNameArr.get(i).toString() + "\"" + "\r\n\r\n";	// Field 이름
				_msgEntity += fieldValueArr.get(i).toString() + "\r\n";				// Field값
			}

			_msgEntity += "--------uploader--" + "\r\n";
			byte[]	_entByte = _msgEntity.getBytes();
			ByteArrayEntity _byteArrEnt = new ByteArrayEntity(_entByte);
			_newPostMsg.setEntity(_byteArrEnt);
			
			response = client.execute(_newPostMsg);
			
			return response;

		} catch (Exception e) {
			Log.i("Goods", "Other exception downloading text : "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * Precondition: a builder call must have set client and _newPostMsg first. It executes the
	 * stored request and returns the reply body, or null when sending or reading fails.
	 */
	public String downloadText(){

		try {
			response = client.execute(_newPostMsg);
			boolean res = true;
	        InputStream istr = response.getEntity().getContent();
	        if(istr == null)
	            Log.i("Goods", "Text conversion failed");
	        String xml = null;
	        BufferedReader reader = new BufferedReader(new InputStreamReader(istr));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        try {
	            // readLine drops line terminators, so a reply of "a\nb" comes back as "ab".
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            // a failed read yields no text
	            res = false;
	        } finally {
	            try {
	            	istr.close();
	            	// The return sits in finally after close, so the stream is closed before a
	            	// failed read yields null.
	            	if(res == false){
		            	return null;
		            }
	            } catch (IOException e) {
	                e.printStackTrace();
	                return null;
	            }
	        }
	        xml = sb.toString();
	        
	        
	        return xml;
	        
		} catch (IllegalStateException e) {
			Log.i("Goods", "Other exception downloading text : "+e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("Goods", "Other exception downloading text : "+e.toString());
			e.printStackTrace();
		}
		return null;
	}	
}
