/*
 * Jackson target of the GetDeviceList answer. Result starts as an empty list, so an answer without
 * that key still iterates as empty; ResultStatus carries the code and message.
 */
package com.dratara.globaltrackerz.model;

import java.util.ArrayList;

/**
 * The GetDeviceList answer: the vehicles and the status of the call.
 */
public class DeviceListResponseWrapper {

	public ArrayList<Result> Result = new ArrayList<Result>();
	public ResultStatus ResultStatus;

	public ArrayList<Result> getResult() {
		return Result;
	}

	public ResultStatus getResultStatus() {
		return ResultStatus;
	}

	public static class ResultStatus {
		public int StatusCode;
		public String StatusMessage;

		public int getStatusCode() {
			return StatusCode;
		}

		public String getStatusMessage() {
			return StatusMessage;
		}
	}
}
