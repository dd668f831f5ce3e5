/*
 * Callbacks fired when an account's integral count, diamond count or account id changes.
 */
package com.evrotia.commerce.tokencoin.account;

public interface IAccountInfoListener {
	public void onIntegralChanged(int integralCount);

	public void onDiamondChanged(int diamondCount);

	public void onAccountIdChanged(AccountInfo accountInfo, boolean isChanged);
}
