/*
 * Holds one promotion entry's fields as public, serializable state and decides whether that entry
 * may be offered on this device. chkF2FInfoEanble chains checkCountry and checkGameInstall, then
 * requires at least one extra or data item. The first-item getters read those same lists and fall
 * back to an empty string when a list is null or empty. checkDate and checkPushTime validate
 * server-supplied schedule strings and report failure by returning an error string, with null
 * meaning the value passed. updateElementValue copies every public field from another entry onto
 * this one.
 */
package com.lanrito.games.plug;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanrito.games.common.base.ExtraInfo;
import com.lanrito.games.common.base.MsgInfo;
import com.lanrito.games.common.res.CommonConst;
import com.lanrito.games.common.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionElementEntity implements Serializable {

	public static final long serialVersionUID = 1L;

	// all properties of promotion element
	/**
	 * mCountry
	 */
	public String mCountry = "";
	/**
	 * mIconPath
	 */
	public String mIconPath = "";
	/**
	 * mUpdateTime
	 */
	public String mUpdateTime = "";
	/**
	 * mGameKey
	 */
	public String mGameKey = "";
	/**
	 * mIsNewGame
	 */
	public boolean mIsNewGame = false;
	/**
	 * mActionName
	 */
	public String mActionName = "";
	/**
	 * mAppstoreClassName
	 */
	public String mAppstoreClassName = "";
	/**
	 * mVesionCode
	 */
	public String mVesionCode = "";
	/**
	 * mChanelId
	 */
	public String mChanelId = "";
	/**
	 * mF2FDownloadUrl
	 */
	public String mF2FDownloadUrl = "";
	/**
	 * mMsgInfo
	 */
	public HashMap<CommonConst.ENUM_LANGUAGE_TYPE, MsgInfo> mMsgInfo = new HashMap<CommonConst.ENUM_LANGUAGE_TYPE, MsgInfo>();
	/**
	 * mExtraInfo
	 */
	public ArrayList<ExtraInfo> mExtraInfo = new ArrayList<ExtraInfo>();
	/**
	 * mDataInfo
	 */
	public ArrayList<String> mDataInfo = new ArrayList<String>();

	/**
	 * errorMsg
	 */
	public String errorMsg = "";
	/**
	 * isGetData
	 */
	public boolean isGetData = false;
	/**
	 * mPromotionId
	 */
	public String mPromotionId = "";

	// normal object
	SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMddHHmmss");
	SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * isTouch
	 */
	public boolean isTouch = false;

	/**
	 * updateElementValue
	 * 
	 * @param pPromotionEntity
	 */
	public void updateElementValue(PromotionElementEntity pPromotionEntity) {
		this.mCountry = pPromotionEntity.mCountry;
		this.mIconPath = pPromotionEntity.mIconPath;
		this.mUpdateTime = pPromotionEntity.mUpdateTime;
		this.mGameKey = pPromotionEntity.mGameKey;
		this.mAppstoreClassName = pPromotionEntity.mAppstoreClassName;
		this.mIsNewGame = pPromotionEntity.mIsNewGame;
		this.mActionName = pPromotionEntity.mActionName;
		this.mVesionCode = pPromotionEntity.mVesionCode;
		this.mChanelId = pPromotionEntity.mChanelId;
		this.mF2FDownloadUrl = pPromotionEntity.mF2FDownloadUrl;
		// These are reference assignments, so after this call both entries share the same map and
		// lists, and a change made through one is seen through the other.
		this.mMsgInfo = pPromotionEntity.mMsgInfo;
		this.mExtraInfo = pPromotionEntity.mExtraInfo;
		this.mDataInfo = pPromotionEntity.mDataInfo;
		this.errorMsg = pPromotionEntity.errorMsg;
		this.isGetData = pPromotionEntity.isGetData;
		this.mPromotionId = pPromotionEntity.mPromotionId;

		this.isTouch = pPromotionEntity.isTouch;
	}

	/**
	 * getDataInfo
	 * 
	 * @return DataInfo
	 */
	public String getDataInfo() {
		// Only the first element counts. A null or empty list yields an empty string rather than
		// null.
		return mDataInfo == null || mDataInfo.size() == 0 ? "" : mDataInfo.get(0);
	}

	/**
	 * getExtraInfoValue
	 * 
	 * @return ExtraInfoValue
	 */
	public String getExtraInfoValue() {
		return mExtraInfo == null || mExtraInfo.size() == 0 ? "" : mExtraInfo.get(0).mExtraValue;
	}

	/**
	 * getExtraInfoKey
	 * 
	 * @return ExtraInfoKey
	 */
	public String getExtraInfoKey() {
		return mExtraInfo == null || mExtraInfo.size() == 0 ? "" : mExtraInfo.get(0).mExtraKey;
	}

	/**
	 * check if the promotion element enable
	 * 
	 * @param pContext
	 * @param packsList
	 * @param pCountry
	 * @return false : disable ;true : enable
	 */
	public boolean chkF2FInfoEanble(Context pContext, List<PackageInfo> packsList, String pCountry) {
		// The result is true only when all three checks pass. As a side effect isGetData becomes
		// true when data items exist, and nothing here sets it back to false.
		boolean isEnable = false;
		// check the local country against the service country
		if (checkCountry(pCountry)) {
			// the f2f game must not be installed on the phone
			if (checkGameInstall(pContext, packsList)) {
				// exist the right one f2f information
				if (mExtraInfo.size() != 0 || mDataInfo.size() != 0) {
					isEnable = true;
					if (mDataInfo.size() > 0) {
						isGetData = true;
					}
				}
			}
		}
		return isEnable;
	}

	/**
	 * 
	 * checkDate
	 * 
	 * @param pStartDate
	 * @param pEndDate
	 * @param currentDate
	 * @return error message(null is Success)
	 */
	public String checkDate(String pStartDate, String pEndDate, long currentDate) {
		// Both bounds must be exactly eight characters and are compared as plain numbers, so
		// currentDate must be given in the same eight-digit numeric form. For example, start
		// 00000100 and end 00000200 accept a currentDate of 150 and reject 99 or 201. Both bounds
		// are inclusive, and a start above the end always fails.
		if (pStartDate == null || pEndDate == null //
			|| pStartDate.equals("") || pEndDate.equals("")//
			|| pStartDate.length() != 8 || pEndDate.length() != 8) {
			return CommonConst.ERROR_TYPE.SEVICE_DATE_ERROR.mValue;
		} else {
			if (!Utils.isNumeric(pStartDate) || !Utils.isNumeric(pEndDate)//
				|| Long.parseLong(pStartDate) > Long.parseLong(pEndDate)//
				|| currentDate < Long.parseLong(pStartDate)//
				|| currentDate > Long.parseLong(pEndDate)) {
				return CommonConst.ERROR_TYPE.SEVICE_DATE_ERROR.mValue;
			} else {
				return null;
			}
		}
	}

	/**
	 * 
	 * checkPushTime
	 * 
	 * @param pPushTime
	 * @return error message(null is Success)
	 */
	public String checkPushTime(String pPushTime) {
		// Expects four digits, hours then minutes: 0930 passes as 9 and 30, while 2400 or 1260
		// fail. Because the conditions short-circuit, the substrings are parsed only after the
		// length and numeric checks pass.
		if (pPushTime == null//
				|| pPushTime.length() != 4//
				|| !Utils.isNumeric(pPushTime)//
				|| Integer.parseInt(pPushTime.substring(0, 2)) >= 24//
				|| Integer.parseInt(pPushTime.substring(2)) >= 60) {
			return CommonConst.ERROR_TYPE.SEVICE_PUSH_ERROR.mValue;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * checkCountry
	 * 
	 * @param pLocalCountry
	 * @return true : exist current country
	 */
	public boolean checkCountry(String pLocalCountry) {
		// A null or empty target country, or a null or blank local country, enables the entry
		// everywhere. Otherwise the match is a substring test, so a target of us,jp accepts a
		// local country of jp.
		return ((mCountry == null) // not exist country
				|| mCountry.equals("")//
		|| (pLocalCountry == null) //
				|| pLocalCountry.trim().equals("")//
		|| mCountry.contains(pLocalCountry)//
		);
	}

	/**
	 * checkGameInstall
	 * 
	 * @param pContext
	 * @param pPacksList
	 * @return true :game is uninstall
	 */
	public boolean checkGameInstall(Context pContext, List<PackageInfo> pPacksList) {
		// The result is inverted, so true means the game named by mGameKey is absent from the
		// device.
		return !(Utils.checkF2FGameInstall(pContext, this.mGameKey));
	}

}
