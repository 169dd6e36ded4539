package com.galvirel.auto.sns;

/** Told by an SNS when it may share; code 300 means the account is authorised. */
public interface CallBack {
	void toShare(int code);
}
