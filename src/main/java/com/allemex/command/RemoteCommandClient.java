/*
 * Serializes a designer command, encrypts and Base64-encodes it, sends it by HTTP POST to the set
 * URL, and loads the decoded, decrypted reply back into the same designerCommand object. Callers
 * set the URL and command, prepare the data with initCommand, then call sendCommand and read the
 * outcome through getDesignerCommand.
 */
package com.allemex.command;

import com.garlevik.Base64;
import com.calvevio.designer.MaxDesignerCommandFace;
import com.torvemex.util.StringHelper2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteCommandClient 
{
	private String url = null;
	private String command = null;
	
	private ByteArrayOutputStream commandBuffer = null;	
	private MaxCommandData designerCommand = new MaxCommandData();
	
	public String getURL()
	{
		return this.url;
	}
	
	public String getCommand()
	{
		return this.command;
	}
	
	public MaxDesignerCommandFace getDesignerCommand()
	{
		return this.designerCommand;
	}
	
	public void setURL(String value)
	{
		this.url = value;
	}
	
	public void setCommand(String value)
	{
		this.command = value;
	}
	
	@SuppressWarnings("resource")
	private void encryptCommandData() throws Exception
    {
		// A null or empty command is replaced by "default", so a name is always serialized.
		if (this.command == null || this.command.length() <= 0)
			this.command = "default";
		
        this.designerCommand.setCommand(this.command);
        // The request is serialized with its result flag set to false.
        this.designerCommand.setCommandResult(false);
        
        this.commandBuffer = new ByteArrayOutputStream();        
        
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        
        this.designerCommand.resultCommandData(buffer);

        // encrypt, then Base64-encode into the command buffer
        OutputStream output = new Base64.OutputStream(commandBuffer, 1);
        // Base64 stream flag 1 is used here and flag 0 when reading the reply.
        output.write(StringHelper2.EncryptData(buffer.toByteArray(), buffer.size()));
        // Closing writes the final Base64 group into commandBuffer, so it must happen before the
        // buffer is sent.
        output.close();        
        commandBuffer.close();
    }
	
	public void initCommand() throws Exception
	{
		this.designerCommand.createCommandData();
		this.designerCommand.clearCommandData();
	}
	
	@SuppressWarnings("resource")
	public void sendCommand() throws Exception 
    {
		InputStream input = null;
		OutputStream output = null;
		    
		try 
		{
			encryptCommandData();
		      
		    URL url = new URL(this.url);		    
		    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    conn.setRequestMethod("POST");
		    conn.setDoOutput(true);
		    		    
		    output = conn.getOutputStream();		    
		    output.write(this.commandBuffer.toByteArray());
		    output.close();
		     
		    input = conn.getInputStream();
		    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		  		        
		    int length = 0;
		    byte[] bytes = new byte[1024];
		    // Reads the whole reply in 1024-byte chunks until the stream ends.
		    while ((length = input.read(bytes)) != -1)
		    {
		    	buffer.write(bytes, 0, length);
		    }    
		    input.close();
		    
		    // An empty reply leaves designerCommand as it was sent.
		    if (buffer.size() > 0)
		    {
		    	// Base64-decode the response, then decrypt it
		    	ByteArrayOutputStream target = new ByteArrayOutputStream();
		    	output = new Base64.OutputStream(target, 0);
		    	output.write(buffer.toByteArray());
		    	output.close();
		    	
		    	buffer = new ByteArrayOutputStream();
		    	// The reply is decrypted with the same EncryptData routine that prepared the
		    	// request.
		    	buffer.write(StringHelper2.EncryptData(target.toByteArray(), target.size()));		    	
		    	
		    	// createCommandData runs before the reply is loaded into designerCommand.
		    	this.designerCommand.createCommandData();
		    	this.designerCommand.loadCommandData(buffer);		    	
		    }           
		} 
		catch (Exception e) 
		{
			// Only the message is rethrown, so the original exception type and stack trace are
			// lost.
			throw new Exception(e.getMessage());
		}
    }
}
