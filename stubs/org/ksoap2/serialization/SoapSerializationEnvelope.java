// Stand-in for the ksoap2 library, which no registry here serves: the envelope the app builds its calls with.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: parameters are written in the method element's default namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
