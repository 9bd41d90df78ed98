/*
 * Holds one article: its id, a type code, time, title, paragraphs and a single text, plus the
 * CheckBox widgets shown below it as response options. Those widgets carry the selection state.
 * The response methods read and write their checked flags directly, and index-based calls follow
 * the order in which boxes were added with addResponse.
 */
package com.zalnetia.weile.entity;

import android.widget.CheckBox;

import java.util.ArrayList;

public class AdvocateEntity implements Cloneable {
	private int advocate_id;//文章ID
	private int type;//类型 =1为文字 =2为图片与文字	
	private String advocate_time;//发布时间  
	private String advocate_title;//标题
	
	private ArrayList<String> advocate_content;//内容 根据下标分为若干段落
	
	private String advocate_contentone;
	/**
	 * Starts empty so that addResponse works after either constructor; a null list passed to
	 * setAdvocate_response makes every response method throw NullPointerException.
	 */
	private ArrayList<CheckBox> advocate_response = new ArrayList<CheckBox>();//下方响应部分
	private boolean isEditStatue ;//是否处于编辑状态

	public AdvocateEntity() {
    }
    public AdvocateEntity(int advocate_id, int type,
			String advocate_time, String advocate_title,
			ArrayList<String> advocate_content, String advocate_contentone) {
		this.advocate_id = advocate_id;
		this.type = type;
		this.advocate_time = advocate_time;
		this.advocate_title = advocate_title;
		this.advocate_content = advocate_content;
		this.advocate_contentone = advocate_contentone;
	}
    
    public void addResponse(CheckBox checkBox){
    	advocate_response.add(checkBox);
    }
    
	@Override
    public AdvocateEntity clone() {
          AdvocateEntity o = null;

          try {
               o = (AdvocateEntity) super.clone();

          } catch (CloneNotSupportedException e) {
               e.printStackTrace();
           }

          return o;
     }
	
	
	/**
 	* 获取选中的响应内容条目
 	* 
 	*/
 	public ArrayList<String> getAdvocateResponse_content(){
 		ArrayList<String> list = new ArrayList<String>();
 		for (int i = 0; i < advocate_response.size(); i++) {
			CheckBox checkBox = advocate_response.get(i);
			if(checkBox.isChecked()){
				list.add(checkBox.getText().toString());
			}
		}
 		return list;
 	}
 	
 	public ArrayList<String> getAdvocate_content() {
 		return advocate_content;
 	}


	public String getAdvocate_contentone() {
		return advocate_contentone;
	}

	public int getAdvocate_id() {
		return advocate_id;
	}

	public ArrayList<CheckBox> getAdvocate_response() {
		return advocate_response;
	}

	public String getAdvocate_time() {
		return advocate_time;
	}

	public String getAdvocate_title() {
		return advocate_title;
	}

	/**
	 * j must be from 0 to getResponseNums()-1 or ArrayList throws IndexOutOfBoundsException;
	 * getResponseOfIndex and updateResponseOfIndex need the same range.
	 */
	public CheckBox getResponseIndex(int j) {
		return advocate_response.get(j);
	}
	
	public int getResponseNums(){
		return advocate_response.size();
	}
	
	public boolean getResponseOfIndex(int j){
		return advocate_response.get(j).isChecked();
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isEditStatue() {
		return isEditStatue;
	}
	
	/**
	 * 响应内容是否选中
	 */
	public boolean isResponseOut() {
		boolean flag = false;
		for (int i =0;i < advocate_response.size();i++){
			CheckBox checkBox = advocate_response.get(i);
			if(checkBox.isChecked()){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	
 	public void setAdvocate_content(ArrayList<String> advocate_content) {
 		this.advocate_content = advocate_content;
 	}


	public void setAdvocate_contentone(String advocate_contentone) {
		this.advocate_contentone = advocate_contentone;
	}

	public void setAdvocate_id(int advocate_id) {
		this.advocate_id = advocate_id;
	}


	public void setAdvocate_response(ArrayList<CheckBox> advocate_response) {
		this.advocate_response = advocate_response;
	}

	public void setAdvocate_time(String advocate_time) {
		this.advocate_time = advocate_time;
	}

	public void setAdvocate_title(String advocate_title) {
		this.advocate_title = advocate_title;
	}
	
	public void setEditStatue(boolean isEditStatue) {
		this.isEditStatue = isEditStatue;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void updateResponseOfIndex(int j ,boolean result){
		advocate_response.get(j).setChecked(result);
	}

}
