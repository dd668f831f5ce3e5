/*
 * Callbacks that deliver the purchased commodity list from a request, or signal that the request
 * failed.
 */
package com.evrotia.commerce.tokencoin.account;

import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;

import java.util.List;

/**
 * 回调接口
 * 
 */
public interface IPurchasedCommodityRequestListener {
	public void onPurchasedCommodityReqSuccess(List<PurchasedCommodity> commodityList);

	public void onPurchasedCommodityReqFail();
}
