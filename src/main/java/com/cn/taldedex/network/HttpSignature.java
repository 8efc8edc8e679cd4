/*
 * Holds one token string that starts as "err" until putSig replaces it.
 */
package com.cn.taldedex.network;

public class HttpSignature {
	//token
	private String strSig = "err";
	
	public String getSig(){
		return strSig;
	}
	
	public void putSig(String sig){
		strSig = sig;
	}
}
