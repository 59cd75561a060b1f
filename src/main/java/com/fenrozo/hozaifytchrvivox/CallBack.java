package com.fenrozo.hozaifytchrvivox;

/**
 * An interface that represent the method that is call when the webservice process finish
 *
 * @param <T>
 */
public interface CallBack<T> 
{
	/**
	 * This method must be implemented for callback when the webserviceproces is finished.
	 * 
	 * @param success : true if the process  was success otherwise if there was an error it will be false.
	 * @param result : the data that returned from the process.
	 * @param message : the message that describes the error, this will return null if there is no error.
	 */
	public void onFinished(boolean success,T result,String message);

}
