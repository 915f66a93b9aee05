// Stand-in for the app's payment backend (api/currency_rates/BYNRUB, api/checkout, api/purchases):
// a tiny HTTP server on this machine. It knows no purchase and takes no payment; a checkout only
// gets a tracking id. PaymentService reaches it through the "obd.payment.url" setting.
//
// Start: java stubs/com/obmeren/paymentbackend/PaymentBackendStandIn.java [port], then run the app
// with -Dobd.payment.url=http://127.0.0.1:<port>/. In-process (tests): new PaymentBackendStandIn(0).
package com.obmeren.paymentbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentBackendStandIn {
    /** Roubles for one Belarusian rouble. */
    public static final float RATE_BYN_RUB = 27.5f;

    private final HttpServer server;
    private final AtomicLong trackingIds = new AtomicLong();

    /** Starts on this port of the loopback address; 0 takes a free one. */
    public PaymentBackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/currency_rates/BYNRUB", exchange -> reply(exchange, "{\"rate\": " + RATE_BYN_RUB + "}"));
        server.createContext("/api/checkout", exchange -> reply(exchange, "{\"tracking_id\": " + trackingIds.incrementAndGet() + "}"));
        server.createContext("/api/purchases", exchange -> reply(exchange, "[]"));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PaymentBackendStandIn backend = new PaymentBackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 35001);
        System.out.println("Payment backend stand-in at " + backend.url());
    }

    /** The base URL to put in the "obd.payment.url" setting. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
