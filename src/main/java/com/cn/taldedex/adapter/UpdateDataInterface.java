/*
 * Callback contract that hands one list position to its implementer.
 */
package com.cn.taldedex.adapter;

public interface UpdateDataInterface {
	void updataData(int position);
}
