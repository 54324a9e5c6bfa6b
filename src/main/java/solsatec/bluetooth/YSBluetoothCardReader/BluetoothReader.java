/*
 * Drives a Bluetooth serial card reader and a remote decoding server, and publishes the decoded
 * identity-card fields and photo. Native methods from the btjni library do the server side. A
 * caller first sets the server list with setTheServer and opens the reader link with
 * registerBlueCard or BtReadCard1. ReadCardact then picks a server from IPArray, opens a native
 * session, and parses the returned buffer at fixed UTF-16 offsets into static fields. It also
 * decodes the photo through IDCReaderSDK into zp.bmp and copies it into recvbyterecvbmp, and
 * readCardnew reports the outcome to the Handler as Message codes. BTcallbacksoWrite and
 * BTcallbacksoRead wrap the socket streams as byte-array steps; no Java code in this class calls
 * them. Progress goes out through writeprocess and logs through writeFile. Nearly all result
 * fields are static, so every instance shares and overwrites them.
 */
package solsatec.bluetooth.YSBluetoothCardReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.renrazo.android.IDCReader.IDCReaderSDK;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import solsatec.util.TcpDataService;

public class BluetoothReader
{ 	
     /**
      * Runs once when the class is first loaded. Every native method declared below binds against
      * btjni, so a missing library makes class loading fail with UnsatisfiedLinkError before any
      * constructor runs.
      */
     static 
     {     //加载动态库
    	 System.loadLibrary("btjni");
     }
	
	/**
	 * Stores the Handler and Context used by every later step and replaces the shared
	 * TcpDataService. It also creates the log and SD-card working directory.
	 */
	public BluetoothReader(Handler h,Context context)
	{
		thiscontext = context;
		mHandler = h;
		String str = android.os.Build.VERSION.RELEASE;	
		// Only the first three characters of the release string are parsed. "4.4.2" gives 4.4 and
		// "2.3.6" gives 2.3, so StrictMode is skipped there because the test is strictly greater
		// than 2.3. "10" is read whole as 10.0.
		float fv =  Float.valueOf(str.substring(0, Math.min(3, str.length())).trim());
		if ( fv> 2.3)
		{
			// Disk and network access on the constructing thread is only logged. The VM policy has
			// penaltyDeath, so a leaked SQLite object anywhere in the process kills it.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		}
		
		// DoTcpData is static, so each new reader replaces the instance every other reader sees,
		// bound to the newest context.
		DoTcpData = new solsatec.util.TcpDataService(context);
		// writeFile and all pathflag 0 paths write under this directory, so it must exist before
		// either is used.
		isExist("/sdcard/solsatec");
	}

	public static TcpDataService DoTcpData;
    /**
     * 解析ip地址
     * @param host 域名
     * @return ip
     */
    public String getIP(String host) {  	 
        // InetAddress.getByName resolves a literal IP string without a lookup, and resolves a host
        // name through DNS. On Android a real lookup on the main thread throws
        // NetworkOnMainThreadException, which is not caught here, so call this off the UI thread.
        InetAddress address = null; 
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // address stays null only when UnknownHostException was caught, and then the fixed
        // fallback string below is returned instead of an error.
        if (address != null) {
            return address.getHostAddress();
        }
        return "203.0.113.78";
    }

	/**
	 * Server list that ReadCardact and ReadCardactDNDone index into. It is null until setTheServer
	 * runs, so those methods need that call first.
	 */
	private ArrayList<String> IPArray =null ;	 
	/**
	 * Receives every progress and result Message. The messages are delivered on the thread the
	 * Handler belongs to, not the reading thread.
	 */
	private Handler mHandler = null ;
    public int mWhat = 1001 ;
    public int logflag = 0;
	/**
	 * Progress counter that writeprocess increments. readCardnew resets it to 0 at the start of
	 * each read.
	 */
	public  int processline = 0;
	/**
	 * 0 turns off both writeprocess and writeEndprocess; any other value enables them.
	 */
	public  int processflag = 1 ;
	public  int reprocessflag = 0 ;
	/**
	 * Holds the positive session id from BTcallJNIBeginconnectprocess, or the id from
	 * BTcallJNIserviceprocess when the first call returned a negative offset.
	 */
	public  int sockid = 0;
	public static int fileport = 9007;
	/**
	 * Base server port. ReadCardact adds 100 to it before applying a negative offset to derive a
	 * service port.
	 */
	public static int assignport = 9018;
	    
	/**
	 * mkdir creates only the last path component, so the parent must already exist. A failed
	 * creation is ignored and shows up later as write errors in writeFile.
	 */
	public static void isExist(String dir){        
        File file = new File(dir);
        if(!file.exists()){
            file.mkdir();
        }
    }
	/**
	 * Overwritten by ReadCardact and ReadCardactDNDone with the chosen IPArray entry on every
	 * read, so getServerAddress reports the last server used.
	 */
	public static String remoteIP = "";
	public static String remoteIPA = "";
	public static String remoteIPB = "";
	public static String remoteIPC = "";	    
    public static String recvfilename = "";
    /**
     * The fields from here to endtext are written by ReadCardact at fixed offsets of the decoded
     * text. A failed read leaves the previous card's values in place.
     */
    public static String nametext = "";
	public static String sextext = "";
	public static int sexint = 0;
	public static int mingzuint = 0;
	public static String mingzutext = "";
	public static String birthdaytext = "";
	public static String addresstext = "";
	public static String numbertext = "";		
	public static String qianfatext = "";
	public static String starttext = "";
	public static String endtext = "";
	/**
	 * 40960-byte photo buffer. ReadCardact overwrites only its first 39580 bytes, and readCardnew
	 * and GetImage hand out this same array object, not a copy.
	 */
	public static byte[] recvbyterecvbmp= new byte[1024*40];
	/**
	 * Filled only by ReadCardactDNDone as space-separated hex.
	 */
	public static String dncodetext = "";
	/**
	 * Static index into IPArray that survives between reads, so reftype 2 moves on from whichever
	 * entry the previous read used.
	 */
	private static int ipreadnumb = 0;
	 
	/**
	 * 1 puts working files in the app's files directory; any other value uses the fixed SD-card
	 * directory.
	 */
	public int pathflag = 1;   //1:内存,0.SDCARD
	public void setpathflag(int s)
	{
		pathflag = s;
	}
	
	/**
	 * Only the value 1 enables writeFile; every other value, including the default 0, turns
	 * logging off.
	 */
	public void setlogflag(int s)
	{
		logflag = s;
	}
		
	public String getServerAddress()
	{
		return remoteIP;
	}
	
	public int getServerPort()
	{
		return assignport;
	}
	
	/**
	 * BtReadCard1 connects to this address. registerBlueCard and registerBlueCardagain also
	 * overwrite it with their argument.
	 */
	public void setmac(String mac)
	{
		addressmac = mac;
	}
	
	public void setprocessflag(int s)
	{
		processflag = s;
	}
	
	public void setreprocessflag(int s)
	{
		reprocessflag = s;
	}
	
	/**
	 * Fills the list with the same address three times, so random choice and round-robin both land
	 * on the one host. ipreadnumb is not reset here, but the read methods wrap it back into range.
	 */
	public void setTheServer(String ip,int port) 
	{
		remoteIP = ip;
		assignport = port;
		IPArray = new ArrayList<String>() ;
		IPArray.add(remoteIP);
		IPArray.add(remoteIP);
		IPArray.add(remoteIP);
	}

	public boolean registerBlueCard(String macaddress)
    {   
		{
			// Records the address so a later BtReadCard1 without setmac connects to the same
			// reader.
			addressmac = macaddress;			
			writeFile("pass ReadCard 1 addressmac="+addressmac);		
			btAdapt = BluetoothAdapter.getDefaultAdapter(); 
			if(btAdapt == null)
			{
				return false;
			}								
			// Starting and at once cancelling discovery leaves no discovery running. An active
			// discovery slows RFCOMM connection setup.
			btAdapt.startDiscovery();
			btAdapt.cancelDiscovery();
			UUID uuid = UUID.fromString(SPP_UUID);
			writeFile("pass ReadCard 2 addressmac="+addressmac);
			// getRemoteDevice throws IllegalArgumentException for a malformed address. That
			// exception is not caught, so it reaches the caller.
			BluetoothDevice btDev = btAdapt.getRemoteDevice(addressmac);
	        // createBond is invoked by reflection and only starts pairing. The code does not wait
	        // for the bond to finish before connecting. Any reflection failure closes the streams
	        // and returns false.
	        if(btDev.getBondState() != BluetoothDevice.BOND_BONDED)
	        {
	        
			    try 
			    {
				    Class<?> deviceClass = btDev.getClass(); 
				    Method createBondMethod = deviceClass.getMethod("createBond"); 
				    Boolean returnValue = (Boolean) createBondMethod.invoke(btDev); 
				    writeFile("pass ReadCard 1 returnValue="+returnValue);
					btAdapt.startDiscovery();
					btAdapt.cancelDiscovery();
					uuid = UUID.fromString(SPP_UUID);
                    btDev = btAdapt.getRemoteDevice(addressmac);
			    } catch (Exception e) 
			    {
				    writeFile("pass ReadCard 1 createBond failure.");
				    e.printStackTrace();
				    closeall();
				    return false;
			    } 
	        }
	        try      // try to create the socket and connect the remote bluetooth device.
	        {
				String strVer = android.os.Build.VERSION.RELEASE;
				float fv =  Float.valueOf(strVer.substring(0, Math.min(3, strVer.length())).trim());
				writeFile("pass ReadCard 1 strVer="+strVer);
				writeFile("pass ReadCard 1 fv="+fv);
				// Release 4.0 and above uses an insecure RFCOMM socket, which needs no
				// authenticated link key. Older releases use the secure variant. For example,
				// "4.0.4" parses to 4.0 and takes the insecure branch, while "2.3.6" takes the
				// secure one.
				if (fv>=4.0)
				{
					btSocket = btDev.createInsecureRfcommSocketToServiceRecord(uuid);	  
				}
				else
				{
	    			btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
	    		}	      	  
				writeFile("Come into ItemClickEvent 2");
				// Blocks until the connection is made or throws IOException. Call it off the UI
				// thread.
				btSocket.connect();		  
				writeFile("Come into ItemClickEvent 3");	    	    		    		    
			} 
			catch (IOException e)
			{
				writeFile("Come into ItemClickEvent 5");
				e.printStackTrace();
				closeall();
				// Makes exactly one more attempt. registerBlueCardagain does not retry again, so
				// at most two connects happen per call.
				registerBlueCardagain(macaddress);
				// After the retry, btSocket is the retry's socket. It reports connected only if
				// that second attempt succeeded; a failed retry leaves a closed socket, so this
				// yields false.
				return btSocket != null && btSocket.isConnected();
			}	
			return true;	   	   		  
	    }
    } 
	/**
	 * Repeats the bonding and connecting steps of registerBlueCard without any further retry. The
	 * result is visible only through btSocket's state: on any failure the streams and socket are
	 * closed and btSocket keeps the closed socket.
	 */
	public void registerBlueCardagain(String macaddress)
    {   
		{
		   addressmac = macaddress;
		   btAdapt = BluetoothAdapter.getDefaultAdapter(); 
		   if(btAdapt == null)
		   return ;
		   btAdapt.startDiscovery();
		   btAdapt.cancelDiscovery();
		   UUID uuid = UUID.fromString(SPP_UUID);
		    writeFile("pass ReadCard 1 addressmac="+addressmac);
		    BluetoothDevice btDev = btAdapt.getRemoteDevice(addressmac);
	        if(btDev.getBondState() != BluetoothDevice.BOND_BONDED)
	        {
			    try 
			    {
				    Class<?> deviceClass = btDev.getClass(); 
				    Method createBondMethod = deviceClass.getMethod("createBond"); 
				    Boolean returnValue = (Boolean) createBondMethod.invoke(btDev); 
				    writeFile("pass ReadCard 1 returnValue="+returnValue);
					btAdapt.startDiscovery();
					btAdapt.cancelDiscovery();
					uuid = UUID.fromString(SPP_UUID);
                    btDev = btAdapt.getRemoteDevice(addressmac);
			    } catch (Exception e) 
			    {
				    writeFile("pass ReadCard 1 createBond failure.");
				    e.printStackTrace();
				    closeall();
				    return ;
			    } 
	        }
	        try      // try to create the socket and connect the remote bluetooth device.
	        {
	        	String strVer = android.os.Build.VERSION.RELEASE;
				float fv =  Float.valueOf(strVer.substring(0, Math.min(3, strVer.length())).trim());
				writeFile("pass ReadCard 1 strVer="+strVer);
				writeFile("pass ReadCard 1 fv="+fv);
				if (fv>=4.0)
				{
					btSocket = btDev.createInsecureRfcommSocketToServiceRecord(uuid);	  
				}
				else
				{
	    			btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
	    		}	        		      		      					
				writeFile("Come into ItemClickEvent 2");
				btSocket.connect();		  
				writeFile("Come into ItemClickEvent 3");	    	    		    		    
			} 
			catch (IOException e)
			{
				writeFile("Come into ItemClickEvent 5");
				e.printStackTrace();
				closeall();
				return ;
			}		   	   		  
		}
    } 
	/**
	 * Stores the reftype handed to readCard.
	 */
	private static int DN_RD_flag = 2;
    /**
     * Records reftype and then starts the native process through readCardssl, using the current
     * remoteIP and assignport. It does not open a Bluetooth link itself.
     */
    public void readCard(int reftype)
    {   	    	
    	DN_RD_flag = reftype;
    	writeFile("Come into readCard 1");
    	readCardssl();   						
    }
    
    public void readCardssl()
    {
    	{
    		writeFile("Come into readCardssl 1");
    		// The int returned by the native call is not kept, so this path reports no success or
    		// failure to the caller.
    		BTcallJNIBeginSSLprocess(remoteIP,assignport);
    		writeFile("Come into readCardssl 2");
    	}    	
    }
    
    
    /**
     * Wraps in4 into a frame and sends it, then sends a second fixed frame, and collects the
     * reply. The frame is two header bytes, the block number from in4[1], a zero, two length
     * bytes, then len payload bytes copied from in4[5]. in4 must hold at least len+5 bytes.
     */
    private byte[] ReadWriteBTDevice(byte[] in4)
	{
    	writeFile("ReadWriteBTDevice test 1 ");    	
    	byte[] rnt = new byte[1030];
    	writeFile("send buffer 1001 incontents in: "+printHexString(in4));	
    	byte[] send = new byte[404+96];
    	byte[] send1 = new byte[404+96];
    	// len is a signed byte, so the copy loop below runs only for lengths 1 to 127. A negative
    	// value copies no payload.
    	byte len = in4[4];
     	send[0] = (byte)0xAA;
     	send[1] = (byte)0x5E;
     	send[2] = in4[1];//数据块编号
     	send[3] = 0;
     	send[4] = (byte)(len>>8);
     	send[5] = len;
     	writeFile("ReadWriteBTDevice test 2 len="+len);     	
    	for (int i = 0; i < len; i++)
    	{
    		send[i+6] = in4[i+5];
    	}
    	writeFile("ReadWriteBTDevice test 3 ");  
      	send1[0] = (byte)0xAA;
     	send1[1] = (byte)0x5E;
     	send1[2] = in4[1];
     	send1[3] = 0;
     	send1[4] = (byte)(len>>8);
     	send1[5] = len;
     	writeFile("ReadWriteBTDevice test 2 len="+len);     	
     	send1[6] = (byte)0x7E;
    	send1[7] = (byte)0x25;
    	send1[8] = (byte)0x00;
    	send1[9] = (byte)0x00;
    	send1[10] = (byte)0x21;
    	writeFile("send buffer 1001 incontents: "+printHexString(in4));	
    	writeFile("send buffer 1001 buffer: "+printHexString(send)); 
        try 
    	{
    		btInput  = btSocket.getInputStream();
    		btOutput = btSocket.getOutputStream();		
    	    writeFile("before write buffer.");
    		// The whole 500-byte array is written, so every byte after the payload goes out as
    		// zero.
    		btOutput.write(send);
    		writeFile("after write buffer.");
	        try 
    		{		            
				// The one-second pause separates the two frames on the link before send1 follows.
				Thread.sleep(1000); //阻断1s
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		    btOutput.write(send1);
		    byte[] inTmpData;
		    int total2 = 0;
		    inTmpData = new byte[1600];
			rnt = new byte[1030];
		    // Reads at most five chunks. Btread gives -1 after two seconds of silence, which ends
		    // the loop.
		    for (int k = 0; k < 5; k++)
		    {
		      int a1 = Btread(btInput,inTmpData);
		      writeFile("receive buffer 1110: 1600 a1="+a1);	
		      writeFile("receive buffer 1001 test: "+printHexString(inTmpData));	
		      if( a1 <= 0 )
				 break;
		      // Clamps the chunk so arraycopy never writes past the 1030-byte result.
		      if( a1 > rnt.length - total2 )
		    	 a1 = rnt.length - total2;
			  System.arraycopy(inTmpData, 0, rnt, total2, a1);
		      total2+=a1;
		      // Expected frame size is the two length bytes plus the six header bytes. For
		      // example, rnt[4]=0 and rnt[5]=0x20 give 38, so reading stops once 38 bytes are
		      // collected.
		      int inlen = (rnt[4]<<8) + rnt[5] + 6;		      
		      writeFile("receive buffer 1110: inlen="+inlen);		        
		      if( total2 >= inlen ) break;
		      try 
			  {		            
				  Thread.sleep(5);
			  } catch (InterruptedException e1) {
				  e1.printStackTrace();
			  }
		      inTmpData = new byte[1600];
		    }	    
		} catch (IOException e) 
		{
			writeFile("write IOException.");
			e.printStackTrace();
		}
		return rnt;
	}
    
    /**
     * Builds the same frame as ReadWriteBTDevice and writes it once. It reads no reply, and the
     * returned 1030-byte array is freshly allocated and empty.
     */
    private byte[] BTWriteBigBuffer(byte[] in4)
	{
    	writeFile("ReadWriteBTDevice test 1 ");    	
    	byte[] rnt = new byte[1030];
    	writeFile("send buffer 1001 incontents in: "+printHexString(in4));	
    	byte[] send = new byte[404+96];
    	byte len = in4[4];
     	send[0] = (byte)0xAA;
     	send[1] = (byte)0x5E;
     	send[2] = in4[1];//数据块编号
     	send[3] = 0;
     	send[4] = (byte)(len>>8);
     	send[5] = len;
     	writeFile("ReadWriteBTDevice test 2 len="+len);     	
    	for (int i = 0; i < len; i++)
    	{
    		send[i+6] = in4[i+5];
    	}
    	writeFile("ReadWriteBTDevice test 3 ");  
    	writeFile("send buffer 1001 incontents: "+printHexString(in4));	
    	writeFile("send buffer 1001 buffer: "+printHexString(send));  	
        try 
    	{
    		btInput  = btSocket.getInputStream();
    		btOutput = btSocket.getOutputStream();		
    		btOutput.write(send);    		
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return rnt;
	}
    
    /**
     * Builds the frame but never writes it; it only reads. Up to five chunks are appended into a
     * 1030-byte array with no length check, so it stops on the first empty or timed-out read or
     * after five chunks.
     */
    private byte[] BTReadDevice(byte[] in4)
	{
    	writeFile("ReadWriteBTDevice test 1 ");    	
    	byte[] rnt = new byte[1030];
    	writeFile("send buffer 1001 incontents in: "+printHexString(in4));	
    	byte[] send = new byte[404+96];
    	byte len = in4[4];
     	send[0] = (byte)0xAA;
     	send[1] = (byte)0x5E;
     	send[2] = in4[1];//数据块编号
     	send[3] = 0;
     	send[4] = (byte)(len>>8);
     	send[5] = len;
     	writeFile("ReadWriteBTDevice test 2 len="+len);     	
    	for (int i = 0; i < len; i++)
    	{
    		send[i+6] = in4[i+5];
    	}
    	writeFile("ReadWriteBTDevice test 3 ");  
     	writeFile("send buffer 1001 incontents: "+printHexString(in4));	
    	writeFile("send buffer 1001 buffer: "+printHexString(send)); 
        try 
    	{
    		btInput  = btSocket.getInputStream();
    		btOutput = btSocket.getOutputStream();		
    		
		    byte[] inTmpData;
		    int total2 = 0;
		    inTmpData = new byte[1600];
			rnt = new byte[1030];
		    for (int k = 0; k < 5; k++)
		    {
		      int a1 = Btread(btInput,inTmpData);
		      writeFile("receive buffer 1110: 1600 a1="+a1);	
		      writeFile("send buffer 1001 test: "+printHexString(inTmpData));	
		      if( a1 <= 0 )
		      {		        
			        break;
		      }
		      if( a1 > rnt.length - total2 )
		    	 a1 = rnt.length - total2;
		      System.arraycopy(inTmpData, 0, rnt, total2, a1);
		      total2+=a1;			     		        
		      try 
			  {		            
				  Thread.sleep(5);
			  } catch (InterruptedException e1) {
				  e1.printStackTrace();
			  }
		      inTmpData = new byte[1600];
		    }	    
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return rnt;
	}

	/**
	 * Runs one complete read on an already connected socket and reports the outcome to the
	 * Handler. registerBlueCard must have connected btSocket first, because ReadCardact takes its
	 * streams from it.
	 */
	public void readCardnew()
	{
		Message m_msg; 
	    processline = 0; 
 	    m_msg = new Message();
        // 10000001 tells the Handler a read has started, before any progress ticks arrive.
        m_msg.what = 10000001; 
        mHandler.sendMessage(m_msg);
		int rnt = ReadCardact(1);
        writeFile("pass ReadCard 1 rnt="+rnt);
        // The streams and socket are closed after every read, so the next read needs a fresh
        // registerBlueCard.
        closeall();
        writeEndprocess();
        // 90 is ReadCardact's success code. 42 and 43 map to the two server errors with arg1 -11
        // and -12, and every other code, 41 included, becomes the generic retry message with arg1
        // -7.
        if( rnt  == 90 )
		{
			IdentityCard idc = new IdentityCard();
			idc.name = nametext;
			idc.sex=sextext;
			idc.ethnicity=mingzutext;
			idc.birth=birthdaytext;
			idc.address=addresstext;
			idc.cardNo=numbertext;
			idc.authority=qianfatext;
			// Joins the start and end dates with a single hyphen.
			idc.period=starttext+"-" +endtext;
			idc.DN = dncodetext; 

			m_msg = new Message();
	        m_msg.what = 30000003;
	        m_msg.obj = idc;
	        mHandler.sendMessage(m_msg);
	        
	        m_msg = new Message();
	        m_msg.what = 40000004;
	        // Sends the shared static photo array itself. A following read overwrites its content,
	        // so a Handler that keeps it must copy it first.
	        m_msg.obj = recvbyterecvbmp;
	        mHandler.sendMessage(m_msg);				
		}
        else if ( rnt  == 42 )
        {
        	String str = "服务器连接失败！"; 
        	m_msg = new Message();
	        m_msg.what = 90000009;
	        m_msg.arg1 = -11;
	        m_msg.obj = str;	       
	        mHandler.sendMessage(m_msg);
        }
        else if (  rnt  == 43 )
        {
        	String str = "服务器忙！"; 
        	m_msg = new Message();
	        m_msg.what = 90000009;
	        m_msg.arg1 = -12;
	        m_msg.obj = str;	       
	        mHandler.sendMessage(m_msg);
        }
        else 
        {
        	String str = "出现错误需要重试！"; 
        	m_msg = new Message();
	        m_msg.what = 90000009;
	        m_msg.arg1 = -7;
	        m_msg.obj = str;	       
	        mHandler.sendMessage(m_msg);
        }
	}
      
	/**
	 * Full read using a caller-supplied adapter and the address in addressmac. It bonds if needed,
	 * connects, opens the streams, runs ReadCardact, and then closes everything. It returns
	 * ReadCardact's code, or 41 when bonding or the Bluetooth connection fails.
	 */
	public int BtReadCard1(BluetoothAdapter inbtAdapt,int reftype)
	{		    
		btAdapt = inbtAdapt;  	
        // 41 is the result if anything in the Bluetooth steps below fails before ReadCardact runs.
        int statusCode = 41;
        // Each writeprocess call is one progress tick. The number of calls along this path sets
        // how far the progress bar advances.
        writeprocess("1");
	    btAdapt.startDiscovery(); 
	    writeprocess("1");
		btAdapt.cancelDiscovery();
		writeprocess("1");
		UUID uuid = UUID.fromString(SPP_UUID);
    	BluetoothDevice btDev = btAdapt.getRemoteDevice(addressmac);
        writeprocess("1");
        if(btDev.getBondState() != BluetoothDevice.BOND_BONDED)
        {
        
		    try 
		    {
		    	Log.d("mylog", "NOT BOND_BONDED");
		    	writeprocess("1");
			    Class<?> deviceClass = btDev.getClass(); 
			    Method createBondMethod = deviceClass.getMethod("createBond"); 
			    Boolean returnValue = (Boolean) createBondMethod.invoke(btDev);
			    writeprocess("1");
			    writeFile("pass ReadCard 1 returnValue="+returnValue);
			    btAdapt.startDiscovery();
			    btAdapt.cancelDiscovery();
			    writeprocess("1");
				uuid = UUID.fromString(SPP_UUID);
                btDev = btAdapt.getRemoteDevice(addressmac);
                writeprocess("1");
		    } catch (Exception e) 
		    {
			    Log.d("mylog", "setPiN failed!");
			    writeFile("pass ReadCard 1 createBond failure.");
			    e.printStackTrace();
			    closeall();
			    return 41;
		    } 
        }
        try      // try to create the socket, connect and read the card.
        {
        	String strVer = android.os.Build.VERSION.RELEASE;	
    		float fv =  Float.valueOf(strVer.substring(0, Math.min(3, strVer.length())).trim());
    		writeFile("pass ReadCard 1 strVer="+strVer);
    		writeFile("pass ReadCard 1 fv="+fv);
    		if (fv>=4.0)
    		{
    			btSocket = btDev.createInsecureRfcommSocketToServiceRecord(uuid);	  
    		}
    		else
    		{
    			btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
    		}		 
			writeFile("Come into ItemClickEvent 2");//连接 RFCOMM socket，作为 SPP 客户端  
			writeprocess("1");
			btSocket.connect();
			writeprocess("1");
			writeFile("Come into ItemClickEvent 3");	    	    		    		    
			// Opens the streams here, and ReadCardact fetches them again from the same socket.
			btInput  = btSocket.getInputStream();//输入、输出流分别用于接收数据、发送命令 
			btOutput = btSocket.getOutputStream();
			writeprocess("1");
	        statusCode = ReadCardact(reftype);
	        writeFile("pass ReadCard 1 rnt="+statusCode);
	        writeprocess("1");
		} 
		catch (IOException e)
		{
			writeFile("Come into ItemClickEvent 5");
			e.printStackTrace();
			statusCode = 41;
		}	
        // Runs on both success and IOException, so the link is always closed before returning.
        closeall();
        return statusCode;
	}
		
	/**
	 * Closes the input, then the output, then the socket. The fields keep their references
	 * afterwards, so later use of btInput or btOutput without reconnecting throws IOException.
	 */
	public void closeall()
	{
		try 
		{
			if (btInput != null) btInput.close();
			if (btOutput != null) btOutput.close();
			if (btSocket == null) 
				return ;
			btSocket.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	//读卡程序
	public  int ReadCardact(int reftype) 
	{
		// Selects a server, opens the native session, and runs the card exchange over btSocket. It
		// then parses the text and photo into the static fields. It returns 90 on success, 42 when
		// no server is usable or reachable, 43 when the server is busy, and 41 when the card
		// exchange fails.
		writeFile("pass 3");				
		// An empty list gives 42. A null list, when setTheServer was never called, throws
		// NullPointerException here.
		if (IPArray.size() == 0 ) return 42 ;		
		writeFile("pass 4.0003");	
		// Base for service ports. With assignport 9018 and a connect result of -3, the service
		// port becomes 9118 - 3 = 9115.
		int assignportjia = assignport + 100;
	    // Math.random is below 1, so the index is always within the list. Any entry shorter than
	    // six characters falls back to entry 0, and if that one is also short the read ends with
	    // 42.
	    if( reftype == 1 )
	    {
		    ipreadnumb = (int)(Math.random()*IPArray.size());
		    writeFile("random ipreadnumb is :" + ipreadnumb);		    	
		    if ( ipreadnumb >=  IPArray.size() ) ipreadnumb = 0; 
		    if (IPArray.get(ipreadnumb).length()<6) ipreadnumb = 0;
		    remoteIP = IPArray.get(ipreadnumb);		    
		    if (remoteIP.length()<6) return 42 ;
	    }
	    // Round-robin step. With three entries and ipreadnumb 2, the index wraps to 0.
	    if( reftype == 2 )			
	    {			    	
		    ipreadnumb++;			    	
		    if ( ipreadnumb >=  IPArray.size() ) ipreadnumb = 0; 
		    if (IPArray.get(ipreadnumb).length()<6) ipreadnumb = 0;
		    remoteIP = IPArray.get(ipreadnumb);
		    if (remoteIP.length()<6) return 42 ;
	    }			  
	  

	    // After advancing, the index is forced to 0, so this branch always uses the first entry. A
	    // reftype other than 1, 2 or 3 keeps the previous remoteIP.
	    if( reftype == 3 )			
	    {			    	
		    ipreadnumb++;			    	
		    if ( ipreadnumb >=  IPArray.size() ) ipreadnumb = 0; 
		    IPArray.get(ipreadnumb).length();
		    ipreadnumb = 0;
		    remoteIP = IPArray.get(ipreadnumb);
		    if (remoteIP.length()<6) return 42 ;
	    }		    
	  
	    writeFile("pass 4");	
	    writeFile("pass 5.1, remoteIP="+remoteIP);	
	    writeprocess("1");
	    String filepath = "";
	    byte[] license = new byte[64];
	    try 
		{		    	
			// getResourceAsStream returns null when the resource is absent. The
			// NullPointerException is caught, and the license array is passed on unfilled. A
			// single read may also fill it only partly.
			InputStream in=getClass().getResourceAsStream("/res/raw/license.dat");
			in.read(license);
			in.close();
		}catch(NullPointerException npe) 
		{
			npe.printStackTrace();
		}catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
		if(pathflag==1)
		{
			Context app=thiscontext.getApplicationContext();
			filepath = app.getFilesDir().getAbsolutePath();
		}
		else
		{
			filepath = "/sdcard/solsatec";
		}
		// getDeviceId needs the phone-state permission. Without it the platform throws
		// SecurityException, which this method does not catch.
		TelephonyManager tm =(TelephonyManager) thiscontext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		writeFile("pass 7.11");
		// Result codes: 0 means connection failure (42), and -8 means busy (43). Any other
		// negative is a port offset for a second native connect. A positive value is used directly
		// as the session id.
		int sslinvoke = BTcallJNIBeginconnectprocess(remoteIP,assignport);
		writeFile("pass 7.0000");
		writeprocess("1");
			
		if (sslinvoke == 0)
		{
			writeFile("pass 7.1111");
			return 42;
		}
		else if (sslinvoke == -8)
		{
			writeFile("pass 7.2222");
			return 43;
		}
		else if (sslinvoke < 0)
		{
			// a negative result selects the service port offset
			int serviceport = assignportjia + sslinvoke;
			
			sockid = BTcallJNIserviceprocess(remoteIP,serviceport);
					
			if (sockid<=0)
			{
				return 42;
			}
		}
		else
		{
			sockid = sslinvoke;
			// A direct session is passed to BTPROfirstprocess as 99 instead of the id. The
			// negative-offset path passes the negative value unchanged.
			sslinvoke = 99;
		}
		
		byte[] recvnew = new byte[3000];
		writeFile("Pass Here 5.");
		writeprocess("1");
		try
		{
			writeFile("Come into ItemClickEvent 3");	    	    		    		    
			btInput  = btSocket.getInputStream();
			btOutput = btSocket.getOutputStream();
			writeprocess("1");
			// Only IOException from fetching the streams is caught. In that case recvnew stays the
			// zeroed 3000-byte array, its first byte is not 1, and the method returns 41.
			recvnew = BTPROfirstprocess(remoteIP,assignport,license,filepath,sslinvoke,0,deviceid,"11","1111","1111","1111","1111","1111");
		} 
		catch (IOException e)
		{
			writeFile("Come into ItemClickEvent 5");
			e.printStackTrace();			
		}  
		// A leading 0x01 marks a reply carrying card data; any other value ends the read with 41.
		if( recvnew[0] == 0x01 )
		{
			writeFile("pass callJNIByteusbwrite newbufback in="+printHexString(recvnew)); 			
				
			byte[] inbytes1 = new byte[256];
			// Takes the 256-byte text block that starts right after the six-byte header.
			for ( int i = 0 ; i < 256 ; i++ )
			{
				inbytes1[i] = recvnew[i+6];
			}
			writeFile("pass callJNIByteusbwrite inbytes1="+printHexString(inbytes1));
			
			String recvmessage = "";
			   writeFile("pass callJNIsecondprocess 1000"); 
			writeFile("pass callJNIsecondprocess 1001"); 
			{
				
				try 
				{
					// This Java charset name means UTF-16 little-endian with no byte-order mark,
					// so 256 bytes decode to 128 characters. An unsupported name leaves
					// recvmessage empty, and the length check then returns 41.
					recvmessage = new String(inbytes1, "UnicodeLittleUnmarked");
				} 
				catch (UnsupportedEncodingException e) 
				{					
					e.printStackTrace();
				}
				writeprocess("1");
				writeFile("pass 88 recvmessage="+ recvmessage);
				// The fixed layout reaches offset 110, so any shorter text ends the read.
				if (recvmessage.length()<110) 
				{
					return 41;
				}
			
				
				// Offsets in characters: name 0–15, sex 15, ethnicity 16–18, birth 18–26, address
				// 26–61, number 61–79, issuer 79–94, valid from 94–102, valid to 102–110.
				String name1 = recvmessage.substring(0, 15);
				nametext = "";int iii=0;
				// Keeps CJK characters and digit-like characters and turns everything else into a
				// space, so the name always stays exactly 15 characters long. Padding therefore
				// appears as trailing spaces.
				for(iii=0;iii<15;iii++)
				{
					if(isChinese(name1.charAt(iii)))
						nametext = nametext + name1.charAt(iii);
					else if(isNumber(name1.charAt(iii)))
						nametext = nametext + name1.charAt(iii);
					else
						nametext = nametext + " ";
				}				
				// The one-character code is stored both as a label and as an int through the two
				// lookup tables.
				sextext = getSex(recvmessage.substring(15, 16));
				sexint = getSexint(recvmessage.substring(15, 16));
				mingzutext = getMinZu(recvmessage.substring(16, 18));
				mingzuint = getMinZuint(recvmessage.substring(16, 18));
				birthdaytext = recvmessage.substring(18, 26);
				String addresstexts = recvmessage.substring(26, 61);
				addresstext = "";
				for(iii=0;iii<35;iii++)
				{
					if(isChinese(addresstexts.charAt(iii)))
						addresstext = addresstext + addresstexts.charAt(iii);
					else if(isNumber(addresstexts.charAt(iii)))
						addresstext = addresstext + addresstexts.charAt(iii);
					else
						addresstext = addresstext + " ";
				}	
				numbertext = recvmessage.substring(61, 79);

				String qianfatexts = recvmessage.substring(79, 94);
				qianfatext = "";
				for(iii=0;iii<15;iii++)
				{
					if(isChinese(qianfatexts.charAt(iii)))
						qianfatext = qianfatext + qianfatexts.charAt(iii);
					else if(isNumber(qianfatexts.charAt(iii)))
						qianfatext = qianfatext + qianfatexts.charAt(iii);
					else
						qianfatext = qianfatext + " ";
				}

				starttext = recvmessage.substring(94, 102);
				endtext = recvmessage.substring(102, 110);
				writeprocess("1");
				
				String path = "";
				if(pathflag==1)
				{
					Context app=thiscontext.getApplicationContext();
					path = app.getFilesDir().getAbsolutePath();
					path = path+"/zp.bmp";
				}
				else
					path = "/sdcard/solsatec/zp.bmp";
				// Removes the previous photo so the existence check further down reflects only
				// this decode.
				File   bmpfile = new File(path);
				if (bmpfile.exists()) 
				{ 
					bmpfile.delete(); 
				}
				// bmpbytes[14 + i] receives recvnew[2 + i] for i from 0 to 1280. For example, i =
				// 0 copies recvnew[2] into bmpbytes[14]; the first 14 bytes stay zero.
				byte[] bmpbytes = new byte[1380+4];
				for ( int i = 0 ; i < 1281 ; i++ )
				{
					bmpbytes[i+14] = recvnew[i+6-4];
				}
				
				writeprocess("1");
				writeFile("pass callJNIByteusbwrite bmpbytes="+printHexString(bmpbytes));  
				if(pathflag==1)
				{
					Context app=thiscontext.getApplicationContext();
					path = app.getFilesDir().getAbsolutePath();
					path = path+"/base.dat";
				}
				else
					path = "/sdcard/solsatec/base.dat";
				writeFile("pass callJNIsecondprocess 1003"); 
				File   licensefile = new File(path);
				// base.dat is copied from the bundled resource only when no copy exists yet, so an
				// existing file is never refreshed.
				if (!licensefile.exists()) 
				{ 
					try 
					{
						writeFile("pass callJNIsecondprocess 1004"); 
						InputStream input=getClass().getResourceAsStream("/res/raw/base.dat");									
						FileOutputStream out = new FileOutputStream(path);
						byte[] buffer = new byte[1920]; 
						int len = 0; 
						while ((len = input.read(buffer)) > 0) 
						{ 
							out.write(buffer, 0, len); 
						} 
						out.close(); 
						input.close(); 
					}
					catch(NullPointerException npe) 
					{
						npe.printStackTrace();
					}
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} 				
					catch (IOException e) 
					{
						e.printStackTrace();
					}				
				}
				writeprocess("1");
				if(pathflag==1)
				{
					Context app=thiscontext.getApplicationContext();
					path = app.getFilesDir().getAbsolutePath();
					path = path+"/license.lic";
				}
				else
					path = "/sdcard/solsatec/license.lic";						
				writeFile("pass callJNIsecondprocess 1005"); 
				File   licenselicfile = new File(path);
				// license.lic is copied in the same one-time way as base.dat, in 32-byte chunks.
				if (!licenselicfile.exists()) 
				{ 
					try 
					{
						writeFile("pass callJNIsecondprocess 1006"); 
						InputStream input=getClass().getResourceAsStream("/res/raw/license.lic");									
						FileOutputStream out = new FileOutputStream(path);
						byte[] buffer = new byte[32]; 
						int len = 0; 
						while ((len = input.read(buffer)) > 0) 
						{ 
							out.write(buffer, 0, len); 
						} 
						out.close(); 
						input.close(); 
					}
					catch(NullPointerException npe) 
					{
						npe.printStackTrace();
					}
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} 				
					catch (IOException e) 
					{
						e.printStackTrace();
					}				
				}
				writeprocess("1");
				try
				{
					int jk = 0;
					// wltInit gets the directory holding base.dat and license.lic with a trailing
					// slash. Only a return of 0 goes on to decode. Any exception in this block is
					// swallowed, and the read continues.
					if(pathflag==1)
					{
						Context app=thiscontext.getApplicationContext();
						path = app.getFilesDir().getAbsolutePath();
						jk = IDCReaderSDK.wltInit(path+"/");
					}
					else
						jk = IDCReaderSDK.wltInit("/sdcard/solsatec/");
					if(jk == 0)
					{
						// photo decoding parameters
						byte[] pic = new byte[12];
						pic[0]=5;
						pic[2]=1;
						pic[4]=0x5B;
						pic[5]=3;
						pic[6]=0x33;
						pic[7]=1;
						pic[8]=0x5A;
						pic[9]=-77;
						pic[10]=30;
						// wltGetBMP decodes bmpbytes using the parameter array. A result of 1 is
						// only logged, and a failure does not change this method's return value.
						jk = IDCReaderSDK.wltGetBMP(bmpbytes, pic);
						writeFile("pass callJNIsecondprocess 1007");
						if (jk==1)
						{
							writeFile("pass callJNIsecondprocess 1008");
						}
						else
						{
							writeFile("pass callJNIsecondprocess 1009");
						}
					}
					
				}
				catch (Exception e) 
				{
					
				}	
				writeprocess("1");
				path = "";
				if(pathflag==1)
				{
					Context app=thiscontext.getApplicationContext();
					path = app.getFilesDir().getAbsolutePath();
					path = path+"/zp.bmp";
				}
				else
					path = "/sdcard/solsatec/zp.bmp";

				// If zp.bmp was not produced, this buffer stays zeroed and is still copied out. A
				// failed photo decode therefore still ends in 90, with a blank image.
				byte[] bmpfileb = new byte[39580];
				writeFile("pass callJNIsecondprocess 1010");
				FileInputStream br ;											
				if (new File(path).exists())
				{
					writeFile("pass callJNIsecondprocess 1011"); 
					try 
					{
						br = new FileInputStream(path);							
						// A single read fills at most 39580 bytes, and a shorter file leaves the
						// tail zero.
						br.read(bmpfileb);								
						br.close();	
						writeFile("pass callJNIsecondprocess 1012");
					} 
					catch(NullPointerException npe) 
					{
						npe.printStackTrace();
					}
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
						writeFile("pass callJNIsecondprocess 1013");
					} 				
					catch (IOException e) 
					{
						e.printStackTrace();
						writeFile("pass callJNIsecondprocess 1014");
					}
				}
				writeprocess("1");
				// Copies into the first 39580 of recvbyterecvbmp's 40960 bytes. The rest keeps
				// earlier content.
				for ( int i = 0 ; i < 39580 ; i++ )
				{
					recvbyterecvbmp[i] = bmpfileb[i];
				}
				return 90;
			}			
		}
		else 
		{
			return 41;
		}
	}
	
	/**
	 * Tries the server selection modes in order (random, next entry, first entry) and stops at the
	 * first attempt that returns 90. With the three identical entries from setTheServer, all three
	 * attempts hit the same host.
	 */
	public int ReadCardactDN() 
	{
		int reftype = 1;
		int returnvalue = ReadCardactDNDone(reftype);
		if ( returnvalue != 90 )
		{
			reftype = 2;
			returnvalue = ReadCardactDNDone(reftype);
			if ( returnvalue != 90 )
			{
				reftype = 3;
				returnvalue = ReadCardactDNDone(reftype);								
			}
		}
		return returnvalue;
	}
	
	/**
	 * Uses the same server choice as ReadCardact, then a single native connect with the license,
	 * path and device id. After that it exchanges a short command with the reader directly over
	 * btSocket. It returns 90 with dncodetext set, 41 on any failed step, or 42 when no server
	 * entry is usable.
	 */
	private int ReadCardactDNDone(int reftype) 
	{
		writeFile("pass 3");				
		if (IPArray.size() == 0 ) return 42 ;		
		writeFile("pass 4.0003");	
	    if( reftype == 1 )
	    {
		    ipreadnumb = (int)(Math.random()*IPArray.size());
		    writeFile("random ipreadnumb is :" + ipreadnumb);		    	
		    if ( ipreadnumb >=  IPArray.size() ) ipreadnumb = 0; 
		    if (IPArray.get(ipreadnumb).length()<6) ipreadnumb = 0;
		    remoteIP = IPArray.get(ipreadnumb);	
		    if (remoteIP.length()<6) return 42 ;
	    }
	    if( reftype == 2 )			
	    {			    	
		    ipreadnumb++;			    	
		    if ( ipreadnumb >=  IPArray.size() ) ipreadnumb = 0; 
		    if (IPArray.get(ipreadnumb).length()<6) ipreadnumb = 0;
		    remoteIP = IPArray.get(ipreadnumb);
		    if (remoteIP.length()<6) return 42 ;
	    }
	    if( reftype == 3 )			
	    {			    	
		    ipreadnumb++;			    	
		    if ( ipreadnumb >=  IPArray.size() ) ipreadnumb = 0; 
		    IPArray.get(ipreadnumb).length();
		    ipreadnumb = 0;
		    remoteIP = IPArray.get(ipreadnumb);
		    if (remoteIP.length()<6) return 42 ;
	    }			
		writeFile("pass 5.1, remoteIP="+remoteIP);
		writeFile("pass 4");
		writeFile("pass 5.1, remoteIP="+remoteIP);
		writeprocess("1");
		String filepath = "";
		byte[] license = new byte[64];		
		try 
		{		    	
			InputStream in=getClass().getResourceAsStream("/res/raw/license.dat");
			in.read(license);			
	        in.close();
		}
		catch(NullPointerException npe) 
		{
			npe.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
		if(pathflag==1)
		{
			Context app=thiscontext.getApplicationContext();
			filepath = app.getFilesDir().getAbsolutePath();
		}
		else
		{
			filepath = "/sdcard/solsatec";
		}
		TelephonyManager tm =(TelephonyManager) thiscontext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		writeFile("pass 7.11");
		int sslinvoke = BTcallJNIconnectprocess(remoteIP,assignport,license,filepath,deviceid,deviceid);
		writeprocess("1");
			
		// Only -1000 is treated as failure here; every other result proceeds to the reader
		// exchange.
		if ( sslinvoke == -1000)
		{
			return 41 ;
		}					
		
		byte[] cmd;
		writeFile("Pass Here 5.");
		writeprocess("1");
		try
		{
			writeFile("Come into ItemClickEvent 3");	    	    		    		    
			btInput  = btSocket.getInputStream();
			btOutput = btSocket.getOutputStream();
			writeprocess("1");
		    byte[] InputBuffer=new byte[100];
			byte[] inTmpData = new byte[100];
		    cmd = new byte[100];
		    byte[] InputBuffer1 = new byte[1030];
		    byte[] inTmpData1 = new byte[100];
		    
		    int total2 = 0; 
		    cmd[0] = (byte)0xAA;
		 	cmd[1] = (byte)0x96;
		 	cmd[2] = (byte)0x69;
		 	cmd[3] = (byte)0x01;
		 	cmd[4] = (byte)0xEA;
			// The whole 100-byte array is written, so the command's five bytes are followed by 95
			// zero bytes.
			btOutput.write(cmd);
			writeFile("send buffer 1001 test: "+printHexString(cmd));
			int readnmb = 0;
			// Up to three rounds of up to five reads each. Each round starts with empty buffers
			// and an empty count, so partial data does not carry over between rounds.
			for ( int j1 =0 ; j1 < 3; j1++)
			{
				total2 = 0;
				inTmpData = new byte[1600];
				InputBuffer1 = new byte[1030];
				inTmpData1 = new byte[100];
				writeprocess("1");
				// set once the frame start byte 0x11 has been seen
				int ifflag1 = 0;
				int ifflag = 0;
				for ( int k = 0 ; k < 5 ; k++)
				{
					// Btread returns -1 after two seconds of silence. Any empty or timed-out read
					// sends the 70-byte follow-up command and ends the method with 41, without
					// further rounds.
					readnmb = Btread(btInput,inTmpData1);
					writeFile("receive buffer 1110: 1600 a1="+readnmb);	
					if (readnmb <= 0)
					{
						cmd = new byte[70];
						cmd[0] = (byte)0xAA;
						cmd[1] = (byte)0x96;
						cmd[2] = (byte)0x69;
						cmd[3] = (byte)0x16;
						cmd[4] = (byte)0xE8 ;
						cmd[5] = (byte)0x13;
						btOutput.write(cmd); 
						return 41;
					}
					int j = 0;
					// From the first 0x11 onward, every byte of this and later chunks in the round
					// is packed to the front of inTmpData. Bytes before it are dropped.
					for(int jk = 0;jk<readnmb;jk++)
					{
						if (inTmpData1[jk]==0x11)
						{
							ifflag = 1;
						}
						if(ifflag==1)
						{
							inTmpData[j] = inTmpData1[jk]; 
							j++;
						}
					}
					if (inTmpData[0]==0x11||ifflag1>0)
					{
						ifflag1 = 1;
						// Caps the frame at 56 bytes. For example, with total2 at 40 and a 30-byte
						// chunk, 16 bytes are copied and total2 becomes 70, which ends both loops.
						if(readnmb+total2>56)
						{
							System.arraycopy(inTmpData, 0, InputBuffer1, total2, (56-total2)); 
							total2 += readnmb; 
							break;
						}
						else
						{
							System.arraycopy(inTmpData, 0, InputBuffer1, total2, readnmb); 
						}
						total2+=readnmb;	
					}

					if ( total2 >= 56 ) break;
					try 
					{
						Thread.sleep(50);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					} 
		            inTmpData = new byte[1600];
					writeprocess("1");
				}
				 if ( total2 >= 56 ) break;
				 // Resends the first command when a round ends with fewer than 56 bytes. cmd still
				 // holds that command here because the other branch returns.
				 btOutput.write(cmd);
				 writeprocess("1");
			}
			if ( total2 < 56 ) return 41;
			writeprocess("1");
			System.arraycopy(InputBuffer1, 0, InputBuffer, 0, 56); 
			// Takes bytes 21 to 55. Only the first 16 of them go into dncodetext, formatted as
			// space-separated uppercase hex.
			byte[] inbytes1 = new byte[35];
			for ( int i = 0 ; i < 35 ; i++ )
			{
				inbytes1[i] = InputBuffer[i+21];
			}
			dncodetext = printHexStringDN(inbytes1, 16);			
		} 
		catch (IOException e)
		{
			writeFile("Come into ItemClickEvent 5");
			e.printStackTrace();			
			return 41;
		} 
		
		TelephonyManager tm2 =(TelephonyManager) thiscontext.getSystemService(Context.TELEPHONY_SERVICE);
        String strDeviceId = tm2.getDeviceId(); 
        // Passes remoteIP, the literal 9 and the device id twice; the returned int is not kept.
        callCDROut(remoteIP,9,strDeviceId,strDeviceId);
        return 90;
		
	}	
	
	/**
	 * Each native method binds to a btjni symbol derived from this package, class and method name
	 * under the JNI naming scheme. Renaming any of them, or moving the class, breaks the binding
	 * at call time.
	 */
	private native byte[] callTeaByteIn(byte[] licensedat,byte[] inbytes,int flagheader);
	private native int BTcallJNIconnectprocess(String hostip,int hostport,byte[] msg,String path,String deviceid1,String deviceid2); 
	private native int callCDROut(String hostip,int hostport,String deviceid1,String deviceid2);
	private native int BTcallJNIBeginconnectprocess(String hostip,int hostport);
	private native int BTcallJNIserviceprocess(String hostip,int hostport);
	private native int BTcallJNIclose(int sockid);
	private native byte[] BTcallJNIreceive(int sockid,int readlen);
	private native int BTcallJNIsent(int sockid,byte[] inwritebytes,int writelen);
	private native byte[] BTcallJNIrecvresult(int sockid);
	private native int BTcallJNIBeginSSLprocess(String hostip,int hostport);
	private native int BTcallTest();
	private native byte[] BTPROfirstprocess(String hostip,int hostport,byte[] msg,
			String path,int sid,int serialport,String deviceid,String apptype,String appflag,String appkey,String pagen1,String pagen2,String pagen3);
	 
	/**
	 * Writes the whole array to btOutput and swallows any IOException. The returned 10-byte array
	 * is new and empty whatever happened. btOutput must already be set from a connected socket.
	 */
	private byte[] BTcallbacksoWrite(byte[] inbyte) 
	{
		byte[] rnt = new byte[10];	
		
		try {
    		btOutput.write(inbyte);
    		writeFile("pass BTcallbacksoWrite Check="+printHexString(inbyte));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return rnt;
	}
	
	/**
	 * The argument is not used. It reads one chunk with the two-second Btread timeout and returns
	 * the full 1200-byte buffer. The count is only logged, so the receiver cannot tell from the
	 * return how many bytes are real.
	 */
	private byte[] BTcallbacksoRead(byte[] licensedat) 
	{
		byte[] InputReport = new byte[1200] ;		
		int a1 = Btread(btInput,InputReport);
		writeFile("pass BTcallbacksoRead a1="+a1);
		writeFile("pass BTcallbacksoRead InputReport="+printHexString(InputReport));
		return InputReport;
	}
	 
	
    /**
     * Performs no connection and returns 1 for any address and port.
     */
    public synchronized int connect(String strIp, int port) 
	{   		
		return 1;
	}

	public void release()
	{
	}
	
	/**
	 * The getters from here on return the static fields from the most recent successful parse.
	 * Before any read, they return empty strings or 0.
	 */
	public String Name() 
	{
		writeFile("pass Name() name="+nametext);
		return nametext;
	}
	public int Sex() 
	{
		return sexint; 
	}
	public String SexL() 
	{
		return sextext; 
	}
	public int Nation() 
	{
		return mingzuint; 
	} 
	public String NationL() 
	{
		return mingzutext; 
	}
	public String Born() 
	{
		return birthdaytext; 
	}
	public String BornL() 
	{
		// Needs an eight-character yyyyMMdd value; before any read the empty string makes
		// substring throw StringIndexOutOfBoundsException. The value is split 4+2+2 with the year,
		// month and day characters appended.
		return (birthdaytext.substring(0, 4)+"年" +birthdaytext.substring(4, 6)+"月"+birthdaytext.substring(6, 8)+"日");
	}
	public String Address() 
	{
		return addresstext; 
	}
	public  String CardNo() 
	{
		return numbertext; 
	}
	public  String Police() 
	{
		return qianfatext; 
	}
	public  String Activity() 
	{
		return starttext+endtext; 
	}
	public  String ActivityL() 
	{
		// Both dates must be eight characters. "ABCDEFGH" and "IJKLMNOP" would become
		// "ABCD.EF.GH-IJKL.MN.OP". A shorter field throws StringIndexOutOfBoundsException.
		return (starttext.substring(0, 4)+"." +starttext.substring(4, 6)+"."+starttext.substring(6, 8)+"-"
				+endtext.substring(0, 4)+"." +endtext.substring(4, 6)+"."+endtext.substring(6, 8));
	}
	public  byte[] GetImage() 
	{
		// Returns the shared static array itself, so later reads change what the caller holds.
		return recvbyterecvbmp;
	}
	
	public  String DNcode() 
	{
		return dncodetext;
	}
	
	/**
	 * Logs at error level instead of returning the text, with no separators between bytes; len
	 * must not exceed b.length. For example, {0x0A, (byte)0xFF} logs "0AFF".
	 */
	public static void printHexString(byte[] b, int len) 
	{   	    	  
	   String result ="";
	   for (int i=0; i < len; i++)
	   {
	     String hex = Integer.toHexString(b[i] & 0xFF);
   	     if (hex.length() == 1)
	     {
		   hex = '0' + hex;
	     } 
	     result += hex.toUpperCase(); 	
	   }
	   Log.e("For Test","Hex are: "+result);
	}
	
	public Bitmap Bytes2Bimap(byte[] b) {  
        // An empty array gives null. decodeByteArray also returns null when the bytes are not a
        // decodable image.
        if (b.length != 0) {  
            return BitmapFactory.decodeByteArray(b, 0, b.length);   
        } else {  
            return null;  
        }  
    }  
	
	/**
	 * Big-endian split. 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes because the
	 * shift keeps the sign.
	 */
	public static byte[] intToByteArray1(int res) 
	{
		byte[] targets = new byte[4];
		targets[0] = (byte) (res >> 24); // 最高位，有符号右移。
		targets[1] = (byte) (res >> 16);
		targets[2] = (byte) (res >> 8);
		targets[3] = (byte) (res); // 最低位
		return targets;
	}
	
	/**
	 * Codes 1, 2 and 9 map to their own labels. Any other input, blank included, yields the same
	 * default as "0". The checks run in sequence with no early exit, and the last match wins.
	 */
	public static String getSex(String s)
    {
    	String ret = "未知";
    	if( s.trim().equals("0"))
    		ret = "未知";
    	if( s.trim().equals("1"))
    		ret = "男";
    	if( s.trim().equals("2"))
    		ret = "女";
    	if( s.trim().equals("9"))
    		ret = "未说明";
    	return ret;
 
    }
  
	/**
	 * Matches exactly two characters after trimming, so "01" gives the first label but "1" falls
	 * through to the default. Anything outside "00" to "57" gets the same default as "00".
	 */
	public static String getMinZu(String s)
    {
		String ret = "未定义";
        if( s.trim().equals("00"))
          ret = "未定义";
        if( s.trim().equals("01"))
          ret = "汉";
        if( s.trim().equals("02"))
          ret = "蒙古";
        if( s.trim().equals("03"))
          ret = "回";
        if( s.trim().equals("04"))
          ret = "藏";
        if( s.trim().equals("05"))
          ret = "维吾尔";
        if( s.trim().equals("06"))
          ret = "苗";
        if( s.trim().equals("07"))
          ret = "彝";
        if( s.trim().equals("08"))
          ret = "壮";
        if( s.trim().equals("09"))
          ret = "布依";
        if( s.trim().equals("10"))
          ret = "朝鲜";
        if( s.trim().equals("11"))
          ret = "满";
        if( s.trim().equals("12"))
          ret = "侗";
        if( s.trim().equals("13"))
          ret = "瑶";
        if( s.trim().equals("14"))
          ret = "白";
        if( s.trim().equals("15"))
          ret = "土家";
        if( s.trim().equals("16"))
          ret = "哈尼";
        if( s.trim().equals("17"))
          ret = "哈萨克";
        if( s.trim().equals("18"))
          ret = "傣";
        if( s.trim().equals("19"))
          ret = "黎";
        if( s.trim().equals("20"))
          ret = "傈僳";
        if( s.trim().equals("21"))
          ret = "佤";
        if( s.trim().equals("22"))
          ret = "畲";
        if( s.trim().equals("23"))
          ret = "高山";
        if( s.trim().equals("24"))
          ret = "拉祜";
        if( s.trim().equals("25"))
          ret = "水";
        if( s.trim().equals("26"))
          ret = "东乡";
        if( s.trim().equals("27"))
          ret = "纳西";
        if( s.trim().equals("28"))
          ret = "景颇";
        if( s.trim().equals("29"))
          ret = "柯尔克孜";
        if( s.trim().equals("30"))
          ret = "土";
        if( s.trim().equals("31"))
          ret = "达斡尔";
        if( s.trim().equals("32"))
          ret = "仫佬";
        if( s.trim().equals("33"))
          ret = "羌";
        if( s.trim().equals("34"))
          ret = "布朗";
        if( s.trim().equals("35"))
          ret = "撒拉";
        if( s.trim().equals("36"))
          ret = "毛南";
        if( s.trim().equals("37"))
          ret = "仡佬";
        if( s.trim().equals("38"))
          ret = "锡伯";
        if( s.trim().equals("39"))
          ret = "阿昌";
        if( s.trim().equals("40"))
          ret = "普米";
        if( s.trim().equals("41"))
          ret = "塔吉克";
        if( s.trim().equals("42"))
          ret = "怒";
        if( s.trim().equals("43"))
          ret = "乌孜别克";
        if( s.trim().equals("44"))
          ret = "俄罗斯";
        if( s.trim().equals("45"))
          ret = "鄂温克";
        if( s.trim().equals("46"))
          ret = "德昂";
        if( s.trim().equals("47"))
          ret = "保安";
        if( s.trim().equals("48"))
          ret = "裕固";
        if( s.trim().equals("49"))
          ret = "京";
        if( s.trim().equals("50"))
          ret = "塔塔尔";
        if( s.trim().equals("51"))
          ret = "独龙";
        if( s.trim().equals("52"))
          ret = "鄂伦春";
        if( s.trim().equals("53"))
          ret = "赫哲";
        if( s.trim().equals("54"))
          ret = "门巴";
        if( s.trim().equals("55"))
          ret = "珞巴";
        if( s.trim().equals("56"))
          ret = "基诺";
        if( s.trim().equals("57"))
          ret = "其它";              
        return ret;
    }
    
    
	/**
	 * Returns the code as an int for 0, 1, 2 and 9; every other input gives 0, the same as "0".
	 */
	public static int getSexint(String s)
    {
    	int ret = 0;
    	if( s.trim().equals("0"))
    		ret = 0;
    	if( s.trim().equals("1"))
    		ret = 1;
    	if( s.trim().equals("2"))
    		ret = 2;
    	if( s.trim().equals("9"))
    		ret = 9;
    	return ret;
 
    }
 
	/**
	 * Equivalent to parsing a two-digit code from 00 to 57. For example, "07" gives 7, while "58",
	 * "7" and "ab" all give 0.
	 */
	public static int getMinZuint(String s)
    {
		int ret = 0;
        if( s.trim().equals("00"))
          ret = 0;
        if( s.trim().equals("01"))
          ret = 1;
        if( s.trim().equals("02"))
          ret = 2;
        if( s.trim().equals("03"))
          ret = 3;
        if( s.trim().equals("04"))
          ret = 4;
        if( s.trim().equals("05"))
          ret = 5;
        if( s.trim().equals("06"))
          ret = 6;
        if( s.trim().equals("07"))
          ret = 7;
        if( s.trim().equals("08"))
          ret = 8;
        if( s.trim().equals("09"))
          ret = 9;
        if( s.trim().equals("10"))
          ret = 10;
        if( s.trim().equals("11"))
          ret = 11;
        if( s.trim().equals("12"))
          ret = 12;
        if( s.trim().equals("13"))
          ret = 13;
        if( s.trim().equals("14"))
          ret = 14;
        if( s.trim().equals("15"))
          ret = 15;
        if( s.trim().equals("16"))
          ret = 16;
        if( s.trim().equals("17"))
          ret = 17;
        if( s.trim().equals("18"))
          ret = 18;
        if( s.trim().equals("19"))
          ret = 19;
        if( s.trim().equals("20"))
          ret = 20;
        if( s.trim().equals("21"))
          ret = 21;
        if( s.trim().equals("22"))
          ret = 22;
        if( s.trim().equals("23"))
          ret = 23;
        if( s.trim().equals("24"))
          ret = 24;
        if( s.trim().equals("25"))
          ret = 25;
        if( s.trim().equals("26"))
          ret = 26;
        if( s.trim().equals("27"))
          ret = 27;
        if( s.trim().equals("28"))
          ret = 28;
        if( s.trim().equals("29"))
          ret = 29;
        if( s.trim().equals("30"))
          ret = 30;
        if( s.trim().equals("31"))
          ret = 31;
        if( s.trim().equals("32"))
          ret = 32;
        if( s.trim().equals("33"))
          ret = 33;
        if( s.trim().equals("34"))
          ret = 34;
        if( s.trim().equals("35"))
          ret = 35;
        if( s.trim().equals("36"))
          ret = 36;
        if( s.trim().equals("37"))
          ret = 37;
        if( s.trim().equals("38"))
          ret = 38;
        if( s.trim().equals("39"))
          ret = 39;
        if( s.trim().equals("40"))
          ret = 40;
        if( s.trim().equals("41"))
          ret = 41;
        if( s.trim().equals("42"))
          ret = 42;
        if( s.trim().equals("43"))
          ret = 43;
        if( s.trim().equals("44"))
          ret = 44;
        if( s.trim().equals("45"))
          ret = 45;
        if( s.trim().equals("46"))
          ret = 46;
        if( s.trim().equals("47"))
          ret = 47;
        if( s.trim().equals("48"))
          ret = 48;
        if( s.trim().equals("49"))
          ret = 49;
        if( s.trim().equals("50"))
          ret = 50;
        if( s.trim().equals("51"))
          ret = 51;
        if( s.trim().equals("52"))
          ret = 52;
        if( s.trim().equals("53"))
          ret = 53;
        if( s.trim().equals("54"))
          ret = 54;
        if( s.trim().equals("55"))
          ret = 55;
        if( s.trim().equals("56"))
          ret = 56;
        if( s.trim().equals("57"))
          ret = 57;              
        return ret;
    }
    
	/**
	 * msg is not used. Each call increments processline and sends 20000002 with the count in arg1
	 * and as a boxed Integer in obj. From 99 upward nothing is sent, leaving 100 to
	 * writeEndprocess. After readCardnew resets the counter, the first call sends 1.
	 */
	public void writeprocess(String msg)
	{
		if( processflag == 0) 
			return ;
		Message m_msg; 
		processline++;
        m_msg = new Message();
        m_msg.what = 20000002;
        if ( processline < 99)
        {
	        m_msg.arg1 = processline; 
	        m_msg.obj = processline;       
	        mHandler.sendMessage(m_msg);
        }        
	}
	
	/**
	 * Sends the same message code with 100, the value the progress ticks never reach, so the
	 * receiver can treat it as completion.
	 */
	public void writeEndprocess()
	{
		if( processflag == 0) 
			return ;
		Message m_msg; 
        m_msg = new Message();
        m_msg.what = 20000002;
        m_msg.arg1 = 100; 
        m_msg.obj = 100;
        mHandler.sendMessage(m_msg);
        
	}
	
	/**
	 * Appends one timestamped entry per call to a fixed file under the SD-card directory, opening
	 * and closing the file each time. Each entry ends with "\n" followed by newLine, so entries
	 * are separated by a blank line. If the directory is missing, the IOException is caught and
	 * the entry is lost.
	 */
	public void writeFile(String str) 
	{ 
		if( logflag != 1 )	
			return ;
		
		try  
		{ 		
			// "hh" is the 1–12 hour field with no AM/PM marker in the pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
			String text = sdf.format(new Date());
			String fileName = "/sdcard/solsatec/yishubt.txt";
			FileWriter fw = new FileWriter(fileName, true); 
			BufferedWriter bw = new BufferedWriter (fw);
			String f =text+"[]"+str;
			bw.write(f+"\n");
			bw.newLine();
			bw.flush(); 
			bw.close();
			fw.close(); 
		} 
		catch(IOException e)
		{
			e.printStackTrace();
		}
	} 
	
	/**
	 * Each byte is prefixed with a space. {0x0A, (byte)0xFF} gives " 0A FF". Callers build this
	 * string even when logging is off, because the argument is evaluated before writeFile checks
	 * logflag.
	 */
	public static String printHexString(byte[] b) 
	{   	    	  
	   String result ="";
	   for (int i=0; i < b.length; i++)
	   {
	     String hex = Integer.toHexString(b[i] & 0xFF);
   	     if (hex.length() == 1)
	     {
		   hex = '0' + hex;
	     } 
	     result += " "+ hex.toUpperCase(); 	
	   }
	   return result;
	}
	
	/**
	 * Like printHexString but without the leading space, and over only the first len bytes. For
	 * example, {0x0A, (byte)0xFF} with len 2 gives "0A FF".
	 */
	public static String printHexStringDN(byte[] b, int len) 
	{   	    	  
	   String result ="";
	   for (int i=0; i < len; i++)
	   {
	     String hex = Integer.toHexString(b[i] & 0xFF);
   	     if (hex.length() == 1)
	     {
		   hex = '0' + hex;
	     } 
   	     if( i == 0 )
	     {
	    	 result += hex.toUpperCase(); 
	     }
	     else
	     {
	    	 result += " "+ hex.toUpperCase(); 
	     }
	     
	   }
	   return result;
	}
	 
	/**
	 * Runs one blocking read on a pool thread and waits at most 2000 ms for it. It returns the
	 * count from InputStream.read, which is -1 at end of stream, and also -1 on timeout,
	 * interruption or a read exception. A new two-thread pool is made on every call and shut down
	 * before returning.
	 */
	public static int Btread(final InputStream indatabyte, final byte[] inTmpData) 
	{
	    ExecutorService pool = Executors.newFixedThreadPool(2); 
    	Callable<Integer> call = new Callable<Integer>(){
    		public Integer call() throws Exception { 
    		return indatabyte.read(inTmpData);
    		} 
    	}; 	
		
		Future<Integer> future = pool.submit(call); 
				
		int a = 0 ;
		
		try 
		{
			a = future.get(2000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e)
		{
			// 处理中断异常
			a = -1;
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			// 处理无法执行任务异常
			a = -1;
			e.printStackTrace();
		} 
		catch (TimeoutException e) 
		{
			e.printStackTrace();
			a = -1;
		}   
		if ( a != -1 )
		{
			try 
			{
				// The task has already finished here, so this second get returns the same count at
				// once.
				a = future.get();
			} catch (InterruptedException e)
			{
				// 处理中断异常
				e.printStackTrace();
			} 
			catch (ExecutionException e) 
			{
				// 处理无法执行任务异常
				e.printStackTrace();
			}
		}
		
		// cancel(true) interrupts the pool thread after a timeout. A socket read blocked in native
		// I/O does not necessarily stop on interruption.
		future.cancel(true); 
		System.out.println("End!!!"); 
		pool.shutdown();    	    	    		
    	 
    	return a;	    
	}    
   
	public static boolean isChinese(char a)
	{
		 // Returns true for CJK ideographs (base, compatibility and extension A), general
		 // punctuation, CJK symbols and half/fullwidth forms. ASCII letters and spaces give false,
		 // so the field filters turn them into spaces.
		 Character.UnicodeBlock ub = UnicodeBlock.of(a);
		 if(ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS||ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				 ||ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A||ub == UnicodeBlock.GENERAL_PUNCTUATION
				 ||ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION||ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
		 {
			 return true;
		 }
		 else
			 return false;
	}
	
	/**
	 * Accepts ASCII digits, '-' and '.' only; fullwidth digits are caught instead by isChinese's
	 * fullwidth-forms block.
	 */
	public static boolean isNumber(char a)
	{
		if (a=='0') return true;
		if (a=='1') return true;
		if (a=='2') return true;
		if (a=='3') return true;
		if (a=='4') return true;
		if (a=='5') return true;
		if (a=='6') return true;
		if (a=='7') return true;
		if (a=='8') return true;
		if (a=='9') return true;
		if (a=='-') return true;
		if (a=='.') return true;
		return false;
	}	
	

    /**
     * Set by registerBlueCard, registerBlueCardagain and BtReadCard1; it stays null until one of
     * them runs.
     */
    BluetoothAdapter btAdapt = null;
    /**
     * Reader address used by BtReadCard1 until setmac or registerBlueCard replaces it.
     */
    private  String addressmac = "8C:DE:52:96:5D:0D";    
    /**
     * Re-fetched from btSocket before each exchange and closed by closeall. Only one Bluetooth
     * link is open at a time.
     */
    private  InputStream btInput;
    private  OutputStream btOutput;      
    private BluetoothSocket btSocket;        
    /**
     * The standard Serial Port Profile UUID, used for both secure and insecure RFCOMM sockets.
     */
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    
    
    static final String FOLDER = "/solsatec/";
    static final String FILENAME = "solsatec";
    static final String SUFFIX = ".txt";
    
    private View vIn;
    private final  int VendorID = 0x9573;
    private final int ProductID = 0x4836;
    private Context thiscontext;// 上下文
    
    public int usbpreflag = 0;
    
}
