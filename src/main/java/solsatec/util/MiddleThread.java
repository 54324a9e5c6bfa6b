/*
 * Relays framed messages from one socket to another on its own thread while
 * service.MiddleThreadflag stays 1. run reads one lead byte at a time with a 5 s timeout. A lead
 * of 1 or 2 starts a 65-byte message that is forwarded whole, after which both sockets are closed
 * and the relay ends. A lead of 0 is followed by a type byte that selects a 2-byte or a 19-byte
 * message, which is forwarded while the relay continues. End of stream, a timeout or an I/O error
 * also ends the relay, and both sockets are closed after the loop.
 */
package solsatec.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

class MiddleThread extends Thread{
	private Socket socket=null;
	private BufferedInputStream is=null;
	private BufferedOutputStream os=null;
	private Socket socketother=null;
	private BufferedInputStream isother=null;
	private BufferedOutputStream osother=null;
	private int sendmessageflag=0;
	private int syn_flag=0;
	private int	flag=1;
	final TcpDataService service;
	
	public  MiddleThread(TcpDataService thisservice,Socket s,Socket socketother_in){
		   service = thisservice;
		   flag=1;
		   socket=s;
		   socketother=socketother_in;
		   try {
			is=new BufferedInputStream(socket.getInputStream());
	        os=new BufferedOutputStream(socket.getOutputStream());
	        isother=new BufferedInputStream(socketother.getInputStream());
	        osother=new BufferedOutputStream(socketother.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void run(){
		int temp=0;
		int recvlen=0;
		int n=64;
		int no_read_flag=0;	//用来标记读到流末尾
		byte[] buffer = new byte[65];
		while(service.MiddleThreadflag==1)
		{	
			  try {
				 	  socket.setSoTimeout(5000);					  	        
					  if(is.read(buffer,0,1)>=0){
						  // Lead bytes other than 0, 1 or 2 are dropped, and the loop reads the
						  // next byte.
						  if(buffer[0]==1||buffer[0]==2){
							  n=64;
							  recvlen=0;	
							  while(n>0)
							  {
								  // The offset advances with what has arrived: at n 64 the read
								  // writes at buffer[1]; after 10 bytes n is 54 and the next read
								  // lands at buffer[11], so buffer ends up holding all 65 bytes.
								  temp = is.read(buffer,64-n+1,n);   //读完消息的后续消息
								  if(temp<0){
									  no_read_flag=1;
									  break;
								  }								 				  
								  recvlen+=temp;
								  n-=temp;
							  }
							  if (no_read_flag==1) {
							   	  service.close_socket(socket, is, os);
							   	  service.close_socket(socketother, isother, osother);
								  break;
							 }
							  // 整条消息转发给另一端后关闭两端
							  osother.write(buffer,0,65);
							  osother.flush();
							  try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
							  service.close_socket(socket, is, os);
							  service.close_socket(socketother, isother, osother);
							  break;
						  }
						  else if(buffer[0]==0){						  
							  if(is.read(buffer,1,1)>=0){								  
								  // Type bytes other than 1 to 4 are dropped without closing
								  // anything, and the loop continues.
								  if(buffer[1]==3||buffer[1]==4)
								  {
									 
									  osother.write(buffer,0,2); 
									  osother.flush();
								  }
								  else if(buffer[1]==1||buffer[1]==2)
								  { 
									  n=17;
									  recvlen=0;	
									  while(n>0)
									  {
										  // Same offset arithmetic as the 64-byte case, but
										  // starting at buffer[2] so that the 0 lead and the type
										  // byte stay ahead of the 17-byte body.
										  temp = is.read(buffer,17-n+2,n);
										  if(temp<0){
											  no_read_flag=1;
											  break;
										  }												  
										  recvlen+=temp;
										  n-=temp;
									  }
									  if (no_read_flag==1) {
									   	  service.close_socket(socket, is, os);
									   	  service.close_socket(socketother, isother, osother);
										  break;
									 }
									  osother.write(buffer,0,19);
									  osother.flush();									  					  
								  }
							  }
							  else{
								  // End of stream while reading the type byte ends the relay.
								  service.close_socket(socket, is, os);
								  service.close_socket(socketother, isother, osother);
								  break;

							  }
						  }
					  }
					  else{
						  service.close_socket(socket, is, os);
						  service.close_socket(socketother, isother, osother);
						  break;
					  }					 
			  } catch (InterruptedIOException e) {
				  Log.e("ERROR","test here OD TcpSocketAnalyze receive run 5 1");
				  e.printStackTrace();
				  // The exception paths close only the reading socket here; the close after the
				  // loop also closes the other one.
				  service.close_socket(socket, is, os);
				  break;
			  } catch (SocketException e) {
				  e.printStackTrace();
				  service.close_socket(socket, is, os);
				  break;
			  } catch (IOException e) {
				  e.printStackTrace();
				  service.close_socket(socket, is, os);
				  break;
			  }			  			 
		 } 
		
		  // Reached on every exit, including when stopMiddleThread clears the loop flag, so both
		  // sockets end up closed.
		  service.close_socket(socket, is, os);
		  service.close_socket(socketother, isother, osother);

	}
	
	
}
