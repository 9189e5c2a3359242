// Stand-in for the union report server, which can't be had here. Run: java stubs/ReportServer.java PORT
// It listens on 127.0.0.1:PORT, prints the query of each report it gets on one line, and answers 200.

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ReportServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println("report " + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("report server on 127.0.0.1:" + args[0]);
    }
}
