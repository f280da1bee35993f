// Stand-in for the ksoap2 library, which no registry here serves: the SOAP envelope (request and answer bodies).
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
