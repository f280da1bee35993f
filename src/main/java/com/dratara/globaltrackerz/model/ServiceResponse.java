package com.dratara.globaltrackerz.model;

/**
 * What a server task hands to its onPostExecute: the answer text or an error message, and the
 * object parsed from the answer.
 */
public class ServiceResponse {

	private String responseMessage;
	private boolean havingException;
	private Object responseObject;

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public boolean isHavingException() {
		return havingException;
	}

	public void setHavingException(boolean havingException) {
		this.havingException = havingException;
	}

	public Object getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}
}
