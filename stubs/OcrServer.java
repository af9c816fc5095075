/* Stand-in for the remote KanScan OCR server (an HTTP servlet), for this machine only.
 * It speaks the protocol of ocrgui: POST "Image" keeps the image, POST "OCRCommand" hands it
 * to Debian's tesseract and answers "##FileName=<url>", GET <url> returns the text.
 * Start: java stubs/OcrServer.java [port]   (default 8642, on the loopback address)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OcrServer {
	static File WorkDir;
	static File LastImage=null;

	public static void main(String[] args) throws IOException
	{
		int port=args.length>0 ? Integer.parseInt(args[0]) : 8642;
		WorkDir=Files.createTempDirectory("ocrserver").toFile();

		HttpServer server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),port),10);
		server.createContext("/servlet/ocrserver_caller",OcrServer::ocrCaller);
		server.createContext("/ocrfiles/",OcrServer::ocrFile);
		server.start();
		System.out.println("OCR server stand-in on port "+port);
	}

	/**POST "Image": keep the image; POST "OCRCommand": run the OCR on it
	 **/
	static void ocrCaller(HttpExchange ex) throws IOException
	{
		byte[] body=ex.getRequestBody().readAllBytes();
		String type=ex.getRequestHeaders().getFirst("Content-Type");
		String answer;

		if ("Image".equals(type))
		{
			LastImage=new File(WorkDir,"image.png");
			Files.write(LastImage.toPath(),body);
			answer="Image received - "+body.length+" bytes";
		}
		else if ("OCRCommand".equals(type))
		{
			String params=URLDecoder.decode(new String(body,StandardCharsets.UTF_8).replaceFirst("^params=",""),"UTF-8");
			System.out.println("OCR command: "+params);
			answer=runOcr(new File(params.split(" BValue=")[0]).getName(),ex.getRequestHeaders().getFirst("Host"));
		}
		else
			answer="Remote OCRServer - Error: unknown request "+type;

		send(ex,200,answer+"\n");
	}

	static String runOcr(String imageName, String host) throws IOException
	{
		if (LastImage==null)
			return "Remote OCRServer - Error: no image received";

		String name=imageName.replaceAll("\\.[^.]*$","")+"_ocr";
		Process p=new ProcessBuilder("tesseract",LastImage.getPath(),new File(WorkDir,name).getPath())
			.redirectErrorStream(true).start();
		String out=new String(p.getInputStream().readAllBytes(),StandardCharsets.UTF_8).trim();
		try
		{
			if (p.waitFor()!=0)
				return "Remote OCRServer - Error: OCR failed - "+out.replace('\n',' ');
		}
		catch (InterruptedException e)
		{
			return "Remote OCRServer - Error: OCR interrupted";
		}
		LastImage=null;
		return out+"\n##FileName=http://"+host+"/ocrfiles/"+name+".txt";
	}

	/**GET /ocrfiles/<name>: the text of an OCR run
	 **/
	static void ocrFile(HttpExchange ex) throws IOException
	{
		File f=new File(WorkDir,new File(ex.getRequestURI().getPath()).getName());
		if (f.isFile())
			send(ex,200,Files.readString(f.toPath()));
		else
			send(ex,404,"No such OCR file\n");
	}

	static void send(HttpExchange ex, int status, String text) throws IOException
	{
		byte[] b=text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status,b.length);
		OutputStream os=ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
