package mivavo.lib.common;

/**
 * A request or its reply: the message id, the data it carries and a result code.
 */
public class WebserviceMess {
	private int messId;
	private Object data;
	private int errorCode;

	public int getMessId() {
		return messId;
	}

	public void setMessId(int messId) {
		this.messId = messId;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
