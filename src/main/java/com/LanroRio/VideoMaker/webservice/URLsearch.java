/*
 * Calls a SOAP 1.1 web service through ksoap2, passing a folder name as the name parameter. Each
 * property of the response is returned as a string, and any transport or parsing failure yields an
 * empty array.
 */
package com.LanroRio.VideoMaker.webservice;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class URLsearch {
 private static String SOAP_ACTION = "ns_psmframelist/get_frame_name_list";
 private static String METHOD_NAME_full = "get_frame_name_list";
 private static String WSDL_TARGET_NAMESPACE_full = "ns_psmframelist";
 private static String SOAP_ADDRESS = "http://frames.example/psm/ws_psmframelist.asmx";

 /**
  * The permit-all policy lifts StrictMode's ban on network access from the main thread, so the
  * call also runs on the UI thread.
  */
 static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
   .permitAll().build();

 /**
  * Asks the frame list service for the entries stored under the given name.
  * Returns an empty array when the call or its response fails.
  */
 @TargetApi(Build.VERSION_CODES.GINGERBREAD)
 public String[] get_url_as_asked(String folderName) {
  StrictMode.setThreadPolicy(policy);
  SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE_full, METHOD_NAME_full);
  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    SoapEnvelope.VER11);

  PropertyInfo property = new PropertyInfo();
  property.setName("name");
  property.setValue(folderName);
  
  request.addProperty(property);

  envelope.setOutputSoapObject(request);
  // The dotNet flag makes ksoap2 format the request the way .NET ASMX services expect.
  envelope.dotNet = true;
  // Transport and XML errors are only printed. The envelope then holds no usable response, and the
  // second try turns that into an empty array.
  try {
   HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
   transport.call(SOAP_ACTION, envelope);
  } catch (SocketTimeoutException e) {
   e.printStackTrace();
  } catch (IOException e) {
   e.printStackTrace();
  } catch (XmlPullParserException e) {
   e.printStackTrace();
  }
  String[] result = {};
  try {
   // Extracts the result from the SOAP call.
   final SoapObject res = (SoapObject) envelope.getResponse();
   // A response with three properties gives a three-element array in response order.
   result = new String[res.getPropertyCount()];
   for (int i = 0; i < res.getPropertyCount(); ++i)
    result[i] = res.getProperty(i).toString();
  } catch (SoapFault e) {
   result = new String[] {};
  }
  catch (Exception e) {
	   result = new String[] {};
  }
  return result;

 }
}
