/*
 * Callbacks reporting a login's resulting AccountInfo, or its failure.
 */
package com.evrotia.commerce.tokencoin.account;

public interface ILoginListener {
	void onLoginSuccess(AccountInfo accountInfo);
	void onLoginFail();
}
