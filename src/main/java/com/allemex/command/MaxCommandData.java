/*
 * Holds one design command as an XMLBeans document plus named binary attachments, and converts
 * both to and from a single byte stream. Parameters and status live in the command element.
 * Attachments are kept Base64-encoded in a map under lowercase names and are decoded only when
 * read back. resultCommandData writes the Base64 of the saved XML followed by one
 * @[<Data=name>$...]@ block per attachment, and loadCommandData reverses this by splitting at the
 * first '@'. createCommandData or a successful load must come first, since the command accessors
 * throw while no command exists.
 */
package com.allemex.command;

import com.garlevik.Base64;
import com.maxcontrol.maxdesigncommand.TmaxCommandParam;
import com.maxcontrol.maxdesigncommand.TmaxCommandParamList;
import com.maxcontrol.maxdesigncommand.TmaxDesignCommandDocument;
import com.maxcontrol.maxdesigncommand.TmaxDesignCommandDocument.TmaxDesignCommand;
import com.calvevio.designer.MaxCommandParamFace;
import com.calvevio.designer.MaxDesignerCommandFace;
import com.calvevio.util.MaxMessageResources;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.FileZipper;
import com.torvemex.util.ZipExtractor;
import com.torvemex.util.AppConstants;
import com.app.command.CommandParamWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MaxCommandData implements MaxDesignerCommandFace {
    /**
     * Supplies the localized text for every exception thrown here.
     */
    private MaxMessageResources messages = AppConstants.max_ResMessage;
    /**
     * Stays null until createCommandData or a load succeeds; command is its root element and is
     * what the getters and setters act on.
     */
    private TmaxDesignCommandDocument document = null ;
    private TmaxDesignCommand command = null ;
    /**
     * Keeps the whole loaded stream in memory so the private readers can walk it one byte at a
     * time and reset() to its start.
     */
    private ByteArrayInputStream input = null ;
    
    /**
     * Maps a lowercase name to a ByteArrayOutputStream holding Base64 text; that encoded form is
     * written unchanged into the output blocks, so nothing is re-encoded at output time.
     */
    private HashMap fileData = new HashMap() ;
    
    /**
     * This accessor and the ones below throw the "maxcommand.command.no" message when no command
     * has been created or loaded.
     */
    public String getCommand() throws Exception {
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        return command.getCommand() ;
    }
    
    public void setCommand(String commandName) throws Exception {
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        command.setCommand(commandName) ;
    }
    
    public boolean getCommandResult() throws Exception {
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        return command.getCommandResult() ;
    }
    
    public void setCommandResult(boolean result) throws Exception {
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        command.setCommandResult(result) ;
    }
    
    public String getCommandMessage() throws Exception {
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        // The message is stored as Base64 of UTF-8 bytes, so this reverses setCommandMessage and
        // returns any text unchanged.
        return new String(Base64.decode(command.getCommandMessage()), "UTF-8") ;
    }
    
    public void setCommandMessage(boolean needShow,String message) throws Exception {
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        // A null message is stored as an empty string, so getCommandMessage later returns ""
        // instead of failing.
        if (message==null) {
            message="" ;
        }
        String encodedMessage = Base64.encodeBytes(message.getBytes("UTF-8")) ;
       
        command.setCommandMessage(encodedMessage) ;
        command.setNeedShow(needShow) ;
    }
    
    public void addFileData(String name,String path) throws Exception {
        FileInputStream in = new FileInputStream(path) ;
        addFileData(name,in) ;
        in.close() ;
    }
    
    public void addFileData(String name,InputStream in) throws Exception {
        
        // A null name becomes the current map size; with two entries already stored, the new entry
        // is named "2".
        if (name==null) {
            name = Integer.toString(fileData.size()) ;
        }
        // Lowercasing makes names case-insensitive, matching the lowercasing in getFileData and
        // readDataBlocks.
        name=name.toLowerCase() ;
        ByteArrayOutputStream bTemp = new ByteArrayOutputStream() ;

        // stored Base64-encoded
        OutputStream base64out = new Base64.OutputStream(bTemp, Base64.ENCODE);
        byte[] b = new byte[4096] ;
        int len = 0 ;
       
        while ((len = in.read(b))!=-1) {
            base64out.write(b, 0, len); 
        }
        // Closing the encoder writes out the last partial group; without it the final bytes of the
        // input would be missing.
        base64out.close(); 
        fileData.put(name, bTemp) ;
    }
    
    /**
     * A single file is zipped in memory; a directory is zipped through a temporary file that is
     * read into fileData and then deleted.
     */
    public void addZipFileData(String name,String path) throws Exception {
        
        if (name==null) {
            name = Integer.toString(fileData.size()) ;
        }
        File f = new File(path) ;
        if (f.isFile()) {
            ByteArrayOutputStream zipOut = new ByteArrayOutputStream() ;
            FileZipper zipX = new FileZipper(zipOut) ;
            zipX.addFile(path) ;
            zipX.zip()  ;
            ByteArrayInputStream zipIn = new ByteArrayInputStream(zipOut.toByteArray()) ;
            addFileData(name,zipIn) ;
                       
        } else {
            // The temporary zip is placed inside the directory being zipped and named after the
            // entry, so path d and name x give d, the separator, then x.zip; this name keeps its
            // original case, while the stored key is lowercased.
            String zipFile = path +  File.separator + name  + ".zip" ;
            FileZipper zipX = new FileZipper(zipFile) ;
            zipX.addDirectory(path) ;
            zipX.setStartPath(path) ;
            zipX.zip() ;
            FileInputStream zipIn = new FileInputStream(zipFile) ;
            addFileData(name,zipIn) ;
            zipIn.close() ;
            f = new File(zipFile) ;
            f.delete() ;
        }
    }
    
    /**
     * Returns a freshly decoded copy on each call while the stored entry stays encoded; a null
     * name gives null and an unknown name throws "maxcommand.command.canotfinddata".
     */
    public ByteArrayOutputStream getFileData(String name) throws Exception {
        ByteArrayOutputStream result = null ;
        if (name==null) {
            return result ;
        }
        name = name.toLowerCase() ;
        
        result = (ByteArrayOutputStream)fileData.get(name) ;
        if (result==null) {
            throw new Exception(messages.getMessage("maxcommand.command.canotfinddata",name)) ;
        }
        ByteArrayOutputStream tempOut = new ByteArrayOutputStream() ;
        OutputStream base64out = new Base64.OutputStream(tempOut, Base64.DECODE); 
        
        ByteArrayInputStream tempIn = new ByteArrayInputStream(result.toByteArray()) ;
        
        byte[] buffer = new byte[4096] ;
        int len = 0 ;
        while ((len=tempIn.read(buffer))!=-1) {
            base64out.write(buffer, 0, len) ;
        }
        base64out.close() ;
        return tempOut ;
    }
    /**
     * Decodes the named entry and hands the bytes to ZipExtractor to write under outDir, the
     * reverse of addZipFileData.
     */
    public void unZipFileData(String name, String outDir) throws Exception {
    	ByteArrayOutputStream buffer = getFileData(name);
    	ZipExtractor unzip = new ZipExtractor(outDir) ;
    	ByteArrayInputStream iBuffer = new ByteArrayInputStream(buffer.toByteArray());
    	unzip.unzip(iBuffer) ;
    }
    
    /**
     * Unlike the stream variant, a null name here is ignored instead of being replaced by a
     * number.
     */
    public void addFileData(String name,byte[] buffer) throws Exception {
        if (name==null) {
           return ;
        }
        name = name.toLowerCase() ;
        ByteArrayOutputStream tempOut = new ByteArrayOutputStream() ;
        OutputStream base64out = new Base64.OutputStream(tempOut, Base64.ENCODE); 
        
        base64out.write(buffer) ;
        
        base64out.close() ;
        fileData.put(name, tempOut) ;
    }
    
    /**
     * Returns the first parameter whose name matches ignoring case, or null; as a side effect it
     * adds an empty parameter list when none exists, so even a read can change the document.
     */
    private TmaxCommandParam findCommandParam(String name) throws Exception {
        if (name==null) {
            return null ;
        }
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        TmaxCommandParamList params = command.getTmaxCommandParamList() ;
        if (params==null) {
            params = command.addNewTmaxCommandParamList() ;
        }
        TmaxCommandParam[] paramArray = params.getTmaxCommandParamArray() ;
        String tempName ;
        for (int i=0;i<paramArray.length;i++) {
            tempName = paramArray[i].getParamName() ;
            if (tempName.equalsIgnoreCase(name)) {
                return paramArray[i] ;
            }
        }
        return null ;
        
    }
    
    /**
     * Wraps each parameter in CommandParamWrapper in document order; a command with no parameters
     * gives an empty array.
     */
    public MaxCommandParamFace[]  getCommandParamArray() throws Exception {
        if (command==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        TmaxCommandParamList params = command.getTmaxCommandParamList() ;
        if (params==null) {
            params = command.addNewTmaxCommandParamList() ;
        }
        
        TmaxCommandParam[] paramArray = params.getTmaxCommandParamArray() ;
        List paramList = new ArrayList() ;
        for (int i=0;i<paramArray.length;i++) {
        	paramList.add(new CommandParamWrapper(paramArray[i])) ;
        }
        MaxCommandParamFace[] result = new MaxCommandParamFace[paramList.size()] ;
        paramList.toArray(result) ;
        return result ;
    }
    
    /**
     * Throws "maxcommand.command.cannotfindparam" when the name is absent, otherwise converts the
     * text by its stored type: type 2 with value "42" gives Integer 42, and text that isn't a
     * number makes valueOf throw NumberFormatException.
     */
    public Object getCommandParamValue(String name) throws Exception {
        TmaxCommandParam p = findCommandParam(name) ;
        if (p==null) {
            throw new Exception(messages.getMessage("maxcommand.command.cannotfindparam",name)) ;
        }
        String value =  p.getParamValue() ;
        int type = p.getParamType() ;
        // 1 string, 2 int, 3 boolean, 4 long
        if (type == 2) {
            return Integer.valueOf(value) ;
        } 
        if (type == 3) {
          return Boolean.valueOf(value) ;
        }
        if (type== 4) {
             return Long.valueOf(value) ;
        }
        // Type 1 and any other code return the raw string.
        return value ;
    }
    
    public String getDecodeCommandParamValue(String name) throws Exception {
        // Pairs with setEncodeCommandParamValue; a parameter stored with type 2, 3 or 4 comes back
        // boxed, and this cast then throws ClassCastException.
        String result = (String)getCommandParamValue(name);
        if (result!=null) {
            result = new String(Base64.decode(result), "UTF-8") ;
        }
        return result ;
    }
    
    public void setEncodeCommandParamValue(String name,String value) throws Exception {
        if (name==null) {
            return ;
        }
        if (value==null) {
            return ;
        }
        // UTF-8 then Base64 lets arbitrary text pass through the XML value and decode back
        // unchanged.
        String encodedResult = Base64.encodeBytes(value.getBytes("UTF-8")) ;
        setCommandParamValue(name,encodedResult) ;
    }
    
    /**
     * A null name or value is ignored. Without a command, findCommandParam throws. An existing
     * parameter matched ignoring case takes the case of the name given here. A value of a type
     * other than String, Integer, Long or Boolean is stored as a string.
     */
    public void setCommandParamValue(String name,Object value) throws Exception {
        if (name==null) {
            return ;
        }
        if (value==null) {
            return ;
        }
        TmaxCommandParam p = findCommandParam(name) ;
        if (p==null) {
            // No match found, so a new parameter is appended at the end of the list.
            TmaxCommandParamList params = command.getTmaxCommandParamList() ;
            if (params==null) {
                 params = command.addNewTmaxCommandParamList() ;
            }
            p = params.addNewTmaxCommandParam() ;
            
        }
        // Chooses the type by runtime class name: Integer 7 stores "7" with type 2, Long 7 stores
        // "7" with type 4, and a Double 1.5 falls to the last branch as "1.5" with type 1.
        String className = value.getClass().getName() ;
        if (className.equals("java.lang.String")) {
             p.setParamValue((String)value) ;
             p.setParamName(name) ;
             p.setParamType(1) ;
             
        } else if (className.equals("int")||className.equals("java.lang.Integer")) {
            p.setParamValue(((Integer)value).toString()) ;
            p.setParamName(name) ;
            p.setParamType(2) ;
        } else if (className.equals("long")||className.equals("java.lang.Long")) {
            p.setParamValue(((Long)value).toString()) ;
            p.setParamName(name) ;
            p.setParamType(4) ;
        } else if (className.equals("boolean")||className.equals("java.lang.Boolean")) {
            p.setParamValue(((Boolean)value).toString()) ;
            p.setParamName(name) ;
            p.setParamType(3) ;
        } else {
            p.setParamValue(value.toString()) ;
            p.setParamName(name) ;
            p.setParamType(1) ;
        }
         
    }
    
    /**
     * Keeps the document and command objects but resets status to false, the message to empty and
     * needShow to false, removes every parameter and drops all attachments; without a command only
     * the attachments are cleared.
     */
    public void clearCommandData() throws Exception  {
        if (command!=null) {
            command.setCommandResult(false) ;
            command.setCommandMessage("") ;
            command.setNeedShow(false) ;
            TmaxCommandParamList params = command.getTmaxCommandParamList() ;
            if (params==null) {
                 params = command.addNewTmaxCommandParamList() ;
            }
            // Removing index 0 until the size reaches zero empties the list.
            while(params.sizeOfTmaxCommandParamArray()>0) {
                params.removeTmaxCommandParam(0)  ;
            }
        }
        
        fileData.clear() ;
    }
    
    public void resultCommandData(OutputStream out) throws Exception{
        ByteArrayOutputStream commandStream = new ByteArrayOutputStream()  ;
        if (document==null) {
            throw new Exception(messages.getMessage("maxcommand.command.no")) ;
        }
        XmlOptions options = new XmlOptions() ;
        // The document is saved with XMLBeans' default-namespace option before being encoded.
        options.setUseDefaultNamespace() ;
        
        document.save(commandStream, options) ;
        
        // The header is Base64 text, whose alphabet has no '@', so the loader can treat the first
        // '@' as the end of the header.
        OutputStream base64out = new Base64.OutputStream(out, Base64.ENCODE); 
        base64out.write(commandStream.toByteArray()) ;
        base64out.close() ;
        // HashMap order decides the order of the blocks; the loader keys blocks by name, so the
        // order does not affect loading.
        Iterator it = fileData.keySet().iterator() ;
        String thisKey = "" ;
        while (it.hasNext()) {
            String key =(String)it.next() ;
            ByteArrayOutputStream data = (ByteArrayOutputStream)fileData.get(key) ;
            if (key!=null) {
                // A key with this prefix has its bytes written as they are, with no framing around
                // them.
                if (key.startsWith("EncodeFileData_") ) {
                    out.write(data.toByteArray()) ;
                    continue ;
                }
            }
            // A key "a" with data D produces @[<Data=a>$ then D then ]@; because D is Base64 it
            // holds no ']' that would end the block early.
            thisKey ="@[<Data=" + key + ">$" ;
            out.write(thisKey.getBytes());
            out.write(data.toByteArray()) ;
            thisKey = "]@" ;
            out.write(thisKey.getBytes()) ;
        }
    }
    
    public String resultCommandDataString() throws Exception{
        ByteArrayOutputStream out = new ByteArrayOutputStream() ;
        resultCommandData(out) ;
        out.close() ;
        // toString uses the platform default charset; the Base64 text and the framing are ASCII.
        return out.toString() ;
    }
    
    public ByteArrayOutputStream resultCommandData() throws Exception{
        ByteArrayOutputStream out = new ByteArrayOutputStream() ;
        resultCommandData(out) ;
        out.close() ;
        return out ;
    }
    
    /**
     * End of stream comes back as '\0', so a zero byte in the data looks the same as the end and
     * stops every reader loop.
     */
    private char readChar() {
        int result = input.read() ;
        if (result==-1) {
            return '\0' ;
        }
        return (char)result ;
    }
    
    /**
     * Called right after an '@' has been read; it needs at least seven bytes, skips "[<Data="
     * without checking them, collects characters up to '>' and then drops the '$'. With
     * "[<Data=img>$..." remaining it returns "img" and leaves the stream at the first data byte;
     * if the stream ends before '>', the partial name is returned.
     */
    private String readTagName() {
        if (input.available()<"[<Data=".length()) {
            return null ;
        }
        StringBuffer result = new StringBuffer()  ;
        input.skip("[<Data=".length()) ;
        char ch = '\0'  ;
        startRead:
        {
            while (true) {
              ch = readChar() ;
              if (ch=='\0') { 
                  break startRead;
              } 
              if (ch == '>') {
                  break ;
              }
              result.append(ch) ;
            } 
        }
        
        if (ch!='\0') {
            readChar() ; // skip the '$' after the name
        }
        return result.toString() ;
    }
    
    /**
     * Each '@' starts a block and other characters between blocks are ignored; the block body up
     * to ']' is stored, still Base64, under the lowercased name.
     */
    private void readDataBlocks() throws Exception {
        startRead:
        {
            char ch = '\0'  ;
            while (true) {
               ch = readChar() ;
              if (ch=='\0') { 
                  break startRead;
              } 
              if (ch=='@') {
                  //read  Data=...Name
                  String dataName = readTagName() ;
                  if (dataName!=null) {
                      dataName = dataName.toLowerCase() ;
                      ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream() ;
                      while (true) {
                          ch = readChar() ;
                          if (ch==']') {
                              break ;
                          }
                          dataBuffer.write(ch) ;
                          if (ch=='\0') { 
                              break ;
                          }
                      }
                      if (ch!='\0') {
                          // Consumes the '@' after ']' so that it isn't taken as the start of
                          // another block.
                          readChar() ;
                      }
                      
                      dataBuffer.close() ;
                      
                      fileData.put(dataName, dataBuffer) ;
                  }
                  
              }
              if (ch=='\0') {
                  break startRead;
              }
            }
        }
    }
    
    /**
     * Decodes the Base64 header and parses the XML, setting document and command on success.
     */
    private void parseDocument(ByteArrayOutputStream commandBuffer) throws Exception {
        ByteArrayOutputStream dCommand = new ByteArrayOutputStream() ;
        OutputStream base64out = new Base64.OutputStream(dCommand, Base64.DECODE); 
        base64out.write(commandBuffer.toByteArray()) ;
        base64out.close() ;    
        ByteArrayInputStream bin =  new ByteArrayInputStream(dCommand.toByteArray()) ;
        try {
            document = TmaxDesignCommandDocument.Factory.parse(bin) ;
            command = document.getTmaxDesignCommand() ;
            return ;
        } catch(Exception e) {
            // an empty command carries the error back to the client
            createCommandData() ;
            // The message carries the parser error and the raw, still-encoded header text.
            throw new Exception(messages.getMessage("maxcommand.command.loadcommand",e.getMessage(),commandBuffer.toString())) ;
        }
    }
    
    public void loadCommandData(String fileName) throws Exception {
        FileInputStream f = new FileInputStream(fileName) ;
        loadCommandData(f) ;
        f.close() ;
    }
    
    /**
     * Reads the whole stream into memory in 1024-byte chunks before parsing.
     */
    public void loadCommandData(InputStream in) throws Exception {
        ByteArrayOutputStream fileBuffer = new   ByteArrayOutputStream() ;
        byte[] btmp = new byte[1024] ;
        int len = 0 ;
        while ((len=in.read(btmp))!=-1) {
         fileBuffer.write(btmp,0,len) ;   
        }
        fileBuffer.close() ;
        loadCommandData(fileBuffer) ;
    }
    
    /**
     * An empty buffer leaves any earlier input in place; the method throws only when no stream has
     * ever been loaded. The header is collected up to the first '@' or the end and is parsed even
     * when no blocks follow.
     */
    public void loadCommandData(ByteArrayOutputStream out) throws Exception{
        if (out.size()>0) {
            input = new ByteArrayInputStream(out.toByteArray()) ;
        }
        if (input == null) {
            throw new Exception(messages.getMessage("maxcommand.command.loadcommand","empty max  command","")) ;
        }
        ByteArrayOutputStream commandParam = new ByteArrayOutputStream() ;
        char ch = '\0';
        startRead:
            {
                while (true) {
                   ch = readChar() ;
                    if (ch=='\0') { 
                        break startRead;
                    } 
                    if (ch=='@') {
                       break  ;
                    }
                    commandParam.write(ch) ;
                }
            }
            parseDocument(commandParam) ;
            
            if (ch=='@') {//@[<Data=...>$
               // Reset returns to position 0, and skipping the header length lands on the '@';
               // with an 8-byte header, the next read is the byte at index 8, which is the '@'
               // that readDataBlocks expects.
               input.reset() ;
               input.skip(commandParam.size()) ;
               readDataBlocks() ;
            }
    }
    
    /**
     * Builds a new document with an empty command; because clearCommandData also empties fileData,
     * any attachments added before this call are dropped.
     */
    public void createCommandData() throws Exception {
    	document = TmaxDesignCommandDocument.Factory.newInstance();
        
        command = document.addNewTmaxDesignCommand() ;
        clearCommandData() ;
        document.validate() ;
    }
}
