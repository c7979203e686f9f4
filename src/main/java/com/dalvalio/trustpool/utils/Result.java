/*
 * Pairs a TrustPoolErrorCode with an optional value; callers compare the code with TP_OK before
 * they read the value.
 */
package com.dalvalio.trustpool.utils;

import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;

/**
 * a TrustPoolErrorCode with the value it came with
 */
public class Result<T> {

	private TrustPoolErrorCode errorCode;
	private T value;

	/**
	 * Always sets TP_OK, even when the value is null.
	 */
	public static <T> Result<T> generateSuccessResult(T value) {
		Result<T> res = new Result<T>();
		res.setErrorCode(TrustPoolErrorCode.TP_OK);
		res.setValue(value);
		return res;
	}

	/**
	 * The value stays null, so getValue on a failed result gives null.
	 */
	public static <T> Result<T> generateUnSuccessResult(TrustPoolErrorCode errorCode) {
		Result<T> res = new Result<T>();
		res.setErrorCode(errorCode);
		return res;
	}

	public TrustPoolErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(TrustPoolErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
