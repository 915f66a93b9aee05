/*
 * Stand-in for the ELM327 OBD-II adapter (the Wi-Fi kind): it replaces the device and the car
 * behind it, so the app can be run and tested without hardware. It listens on 127.0.0.1 (port
 * argument, 35000 by default) and answers the AT and OBD requests the app sends from a vehicle
 * state read from a small text file (stubs/vehicle-example.txt shows the format): protocol, ECUs,
 * mode 01 PID values, stored/pending/permanent trouble codes, VIN, freeze-frame code and mode 02
 * values. It encodes that state as an adapter would: echo on after reset, headers after ATH1, CAN
 * single and multi-frame ISO-TP (10/21/22.. frames), non-CAN lines with header and checksum,
 * replies ending with '\r' lines then '>'. Clearing requests (04, 14..) clear the codes of the
 * ECUs addressed (ATSH 7E0 addresses 7E8 only). Decoding stays the app's job.
 *
 * Start: java stubs/com/obmeren/obd/elm327/Elm327StandIn.java [port] [state-file]
 * In-process (tests): new Elm327StandIn(0, stateFile) listens on a free port, see getPort().
 */
package com.obmeren.obd.elm327;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Elm327StandIn implements Closeable {

    private static final String[] PROTOCOL_NAMES = {"AUTO", "SAE J1850 PWM", "SAE J1850 VPW",
            "ISO 9141-2", "ISO 14230-4 (KWP 5BAUD)", "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)",
            "ISO 15765-4 (CAN 29/500)", "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)",
            "SAE J1939 (CAN 29/250)", "USER1 (CAN 11/125)", "USER2 (CAN 11/50)"};

    /** One control unit of the vehicle. kind: "uds", "kwp" or "" (answers 7F xx 11 to those services). */
    private static class Ecu {
        final String id;
        String kind = "", vin, freeze;
        final TreeMap<Integer, int[]> pids = new TreeMap<>(), mode02 = new TreeMap<>();
        final Map<Integer, List<String>> codes = new HashMap<>();  // by mode: 03 stored, 07 pending, 0A permanent

        Ecu(String id) {
            this.id = id;
        }

        List<String> codes(int mode) {
            return codes.computeIfAbsent(mode, m -> new ArrayList<>());
        }
    }

    /** Adapter settings of one connection. */
    private static class Conn {
        boolean echo = true, headers, spaces = true;
        int sp;             // selected protocol, 0 = automatic
        String header, last = "";
    }

    private final List<Ecu> ecus = new ArrayList<>();
    private int protocol = 6;
    /**
     * The voltage is a fixed value taken from the state file's VOLTAGE line, or 12.6V without one,
     * and never changes. A real adapter measures its supply voltage on each ATRV.
     */
    private String voltage = "12.6V";
    private final ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    public Elm327StandIn(int port, String stateFile) throws IOException {
        for (String raw : Files.readAllLines(Paths.get(stateFile), StandardCharsets.UTF_8)) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] w = line.toUpperCase().split("\\s+");
            if (w[0].equals("PROTOCOL")) {
                protocol = Integer.parseInt(w[1], 16);
            } else if (w[0].equals("VOLTAGE")) {
                voltage = w[1];
            } else if (w[0].equals("ECU")) {
                Ecu ecu = new Ecu(w[1]);
                ecu.kind = w.length > 2 ? w[2].toLowerCase() : "";
                ecus.add(ecu);
            } else {
                Ecu ecu = ecus.stream().filter(e -> e.id.equals(w[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("ECU not declared: " + raw));
                List<String> rest = Arrays.asList(w).subList(2, w.length);
                switch (w[0]) {
                    case "VIN": ecu.vin = w[2]; break;
                    case "FREEZE": ecu.freeze = w[2]; break;
                    case "PID": ecu.pids.put(Integer.parseInt(w[2], 16), hex(rest.subList(1, rest.size()))); break;
                    case "MODE02": ecu.mode02.put(Integer.parseInt(w[2], 16), hex(rest.subList(1, rest.size()))); break;
                    case "STORED": ecu.codes(0x03).addAll(rest); break;
                    case "PENDING": ecu.codes(0x07).addAll(rest); break;
                    case "PERMANENT": ecu.codes(0x0A).addAll(rest); break;
                    default: throw new IllegalArgumentException("Unknown line: " + raw);
                }
            }
        }
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "elm327-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 35000;
        String state = args.length > 1 ? args[1] : "stubs/vehicle-example.txt";
        Elm327StandIn standIn = new Elm327StandIn(port, state);
        System.out.println("ELM327 stand-in listening on 127.0.0.1:" + standIn.getPort() + " with " + state);
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket s : clients) {
                s.close();
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "elm327-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Conn c = new Conn();
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            StringBuilder request = new StringBuilder();
            for (int b = in.read(); b != -1; b = in.read()) {
                if (b != '\r') {
                    if (b != '\n') {
                        request.append((char) b);
                    }
                    continue;
                }
                String reply = (c.echo ? request + "\r" : "") + String.join("\r", handle(c, request.toString())) + "\r\r>";
                out.write(reply.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                request.setLength(0);
            }
        } catch (IOException ignored) {
            // client gone
        }
    }

    /** Answers one request: the reply lines, without line ends and prompt. */
    private synchronized List<String> handle(Conn c, String raw) {
        String req = raw.replaceAll("\\s", "").toUpperCase();
        if (req.isEmpty()) {
            req = c.last;   // a bare carriage return repeats the last request
        }
        c.last = req;
        try {
            if (req.startsWith("AT")) {
                return List.of(at(c, req.substring(2)));
            }
            if (!req.matches("([0-9A-F]{2})+")) {
                return List.of("?");
            }
            // With automatic protocol selection (sp 0), the first OBD request is answered at once
            // with the ECUs' data. A real ELM327 first prints SEARCHING... while it looks for the
            // car's protocol.
            if (c.sp != 0 && c.sp != protocol) {
                return List.of(c.sp >= 3 && c.sp <= 5 ? "BUS INIT: ...ERROR" : "UNABLE TO CONNECT");
            }
            int[] r = hex(Arrays.asList(req.split("(?<=\\G..)")));
            List<String> lines = new ArrayList<>();
            for (Ecu ecu : addressed(c)) {
                int[] payload = answer(ecu, r);
                if (payload != null) {
                    lines.addAll(protocol >= 6 ? canLines(c, ecu, payload) : nonCanLines(c, ecu, payload));
                }
            }
            return lines.isEmpty() ? List.of("NO DATA") : lines;
        } catch (RuntimeException e) {
            return List.of("?");
        }
    }

    private String at(Conn c, String a) {
        switch (a) {
            case "Z": case "WS": case "D":
                c.echo = true; c.headers = false; c.spaces = true; c.sp = 0; c.header = null;
                return a.equals("D") ? "OK" : "ELM327 v1.5";
            case "I": return "ELM327 v1.5";
            case "RV": return voltage;
            case "DPN": return (c.sp == 0 ? "A" : "") + Integer.toHexString(c.sp == 0 ? protocol : c.sp).toUpperCase();
            case "DP": return (c.sp == 0 ? "AUTO, " : "") + PROTOCOL_NAMES[c.sp == 0 ? protocol : c.sp];
            case "E0": case "E1": c.echo = a.endsWith("1"); return "OK";
            case "H0": case "H1": c.headers = a.endsWith("1"); return "OK";
            case "S0": case "S1": c.spaces = a.endsWith("1"); return "OK";
            default:
        }
        if (a.startsWith("SP") || a.startsWith("TP")) {
            String v = a.substring(2);
            int p = v.length() == 2 && v.startsWith("A") ? 0 : Integer.parseInt(v, 16);
            if (p >= PROTOCOL_NAMES.length) {
                return "?";
            }
            c.sp = p;
        } else if (a.startsWith("SH")) {
            c.header = a.substring(2);
        }
        return "OK";
    }

    /** ECUs the current header reaches: all for the functional header, on CAN one for a physical one. */
    private List<Ecu> addressed(Conn c) {
        String h = protocol >= 6 ? c.header : null, target = null;
        if (h != null && h.length() == 3 && !h.equals("7DF")) {
            target = Integer.toHexString(Integer.parseInt(h, 16) + 8).toUpperCase();
        } else if (h != null && h.length() == 6 && h.startsWith("DA")) {
            target = "18DAF1" + h.substring(2, 4);
        }
        List<Ecu> result = new ArrayList<>();
        for (Ecu e : ecus) {
            if (target == null || e.id.equals(target)) {
                result.add(e);
            }
        }
        return result;
    }

    /** The ECU's reply payload (service byte first), or null when it stays silent. */
    private int[] answer(Ecu e, int[] r) {
        int mode = r[0], pid = r.length > 1 ? r[1] : -1;
        switch (mode) {
            case 0x01: {
                TreeMap<Integer, int[]> values = new TreeMap<>(e.pids);
                if (values.containsKey(1)) {  // MIL and stored-code count follow the codes
                    int[] v = values.get(1).clone();
                    int n = e.codes(0x03).size();
                    v[0] = (n > 0 ? 0x80 : 0) | Math.min(n, 0x7F);
                    values.put(1, v);
                }
                int[] data = pid % 0x20 == 0 ? bitmap(values.keySet(), pid) : values.get(pid);
                return data == null ? null : concat(new int[]{0x41, pid}, data);
            }
            case 0x02: {
                if (r.length > 2 && r[2] != 0) {
                    return null;
                }
                Set<Integer> keys = new LinkedHashSet<>(e.mode02.keySet());
                keys.add(2);
                int[] data = pid == 2 ? (e.freeze == null ? new int[2] : dtc(e.freeze))
                        : pid % 0x20 == 0 ? bitmap(keys, pid) : e.freeze == null ? null : e.mode02.get(pid);
                return data == null ? null : concat(new int[]{0x42, pid, 0x00}, data);
            }
            case 0x03: case 0x07: case 0x0A: {
                List<String> codes = e.codes(mode);
                int[] out = {0x40 + mode, codes.size()};
                for (String code : codes) {
                    out = concat(out, dtc(code));
                }
                return out;
            }
            case 0x04:
                clear(e);
                return new int[]{0x44};
            case 0x09:
                if (e.vin == null || (pid != 0 && pid != 2)) {
                    return null;
                }
                return pid == 0 ? new int[]{0x49, 0x00, 0x40, 0, 0, 0}
                        : concat(new int[]{0x49, 0x02, 0x01}, e.vin.chars().toArray());
            case 0x13: case 0x14: case 0x17: case 0x18: case 0x19:
                return service(e, r);
            default:
                return null;
        }
    }

    /** Manufacturer services: UDS 19 02 / 14, KWP2000 18 / 17 / 13 / 14. */
    private int[] service(Ecu e, int[] r) {
        int sid = r[0];
        boolean uds = e.kind.equals("uds"), kwp = e.kind.equals("kwp");
        if (!(uds && (sid == 0x19 || sid == 0x14)) && !(kwp && sid != 0x19)) {
            return new int[]{0x7F, sid, 0x11};
        }
        if (sid == 0x14) {
            clear(e);
            return new int[]{0x54};
        }
        if (uds && (r.length < 3 || r[1] != 0x02)) {
            return new int[]{0x7F, sid, 0x12};
        }
        Set<String> all = new LinkedHashSet<>(e.codes(0x03));
        all.addAll(e.codes(0x07));
        int[] out = uds ? new int[]{0x59, 0x02, 0xFF} : new int[]{sid + 0x40, 0};
        for (String code : all) {
            boolean stored = e.codes(0x03).contains(code), pending = e.codes(0x07).contains(code);
            int status = uds ? (stored ? 0x29 : 0) | (pending ? 0x24 : 0) : stored ? 0xE0 : 0x20;
            if (uds && (status & r[2]) == 0) {
                continue;
            }
            out = concat(out, uds ? concat(dtc(code), new int[]{0x00, status})
                    : sid == 0x13 ? dtc(code) : concat(dtc(code), new int[]{status}));
            if (!uds) {
                out[1]++;
            }
        }
        return out;
    }

    private static void clear(Ecu e) {
        e.codes.clear();
        e.freeze = null;
        e.mode02.clear();
    }

    /** Supported-PID bitmap for PIDs base+1..base+0x20; null when nothing from base on is served. */
    private static int[] bitmap(Set<Integer> served, int base) {
        int[] b = new int[4];
        boolean any = base == 0;
        for (int p : served) {
            if (p > base && p <= base + 0x20) {
                b[(p - base - 1) / 8] |= 0x80 >> ((p - base - 1) % 8);
            }
            if (p > base + 0x20) {
                b[3] |= 1;
            }
            any |= p > base;
        }
        return any ? b : null;
    }

    /** "P0133" as its two bytes 01 33 (letter in the top two bits). */
    private static int[] dtc(String code) {
        int v = Integer.parseInt(code.substring(1), 16) | "PCBU".indexOf(code.charAt(0)) << 14;
        return new int[]{v >> 8, v & 0xFF};
    }

    /** CAN: headers on "7E8 06 41 ..", ISO-TP first frame 10 + consecutive frames 21, 22 ..; headers off as ELM prints it. */
    private List<String> canLines(Conn c, Ecu e, int[] p) {
        List<String> lines = new ArrayList<>();
        String head = e.id.length() == 8 ? bytes(c, hex(Arrays.asList(e.id.split("(?<=\\G..)")))) : e.id;
        if (p.length <= 7) {
            lines.add(c.headers ? head + sep(c) + bytes(c, concat(new int[]{p.length}, p)) : bytes(c, p));
            return lines;
        }
        if (!c.headers) {
            lines.add(String.format("%03X", p.length));
        }
        // All frames of a multi-frame reply are written in one go, with no flow control and no
        // pause between them. A real adapter sends a flow-control frame to the ECU after the first
        // frame, and the ECU then paces the consecutive frames.
        for (int i = 0, sn = 0; i < p.length; i += sn++ == 0 ? 6 : 7) {
            int n = sn == 0 ? 6 : 7;
            int[] data = Arrays.copyOf(Arrays.copyOfRange(p, i, Math.min(i + n, p.length)), n);  // pads with 00
            lines.add(c.headers ? head + sep(c) + bytes(c, concat(sn == 0 ? new int[]{0x10 | p.length >> 8, p.length & 0xFF}
                    : new int[]{0x20 | sn & 0xF}, data)) : Integer.toHexString(sn & 0xF).toUpperCase() + ":" + sep(c) + bytes(c, data));
        }
        return lines;
    }

    /** Non-CAN: one line per message, header (priority, target, source) and checksum after ATH1. */
    private List<String> nonCanLines(Conn c, Ecu e, int[] p) {
        List<int[]> messages = new ArrayList<>();
        if (p[0] == 0x43 || p[0] == 0x47 || p[0] == 0x4A) {  // three codes a line, no count byte
            for (int i = 2; i == 2 || i < p.length; i += 6) {
                messages.add(concat(new int[]{p[0]}, Arrays.copyOf(Arrays.copyOfRange(p, Math.min(i, p.length), Math.min(i + 6, p.length)), 6)));
            }
        } else if (p[0] == 0x49 && p[1] == 0x02) {  // VIN in five messages of four bytes
            int[] vin = concat(new int[3], Arrays.copyOfRange(p, 3, p.length));
            for (int k = 1; k <= 5; k++) {
                messages.add(concat(new int[]{0x49, 0x02, k}, Arrays.copyOfRange(vin, 4 * k - 4, 4 * k)));
            }
        } else {
            messages.add(p);
        }
        List<String> lines = new ArrayList<>();
        int source = Integer.parseInt(e.id, 16);
        for (int[] m : messages) {
            int[] head = protocol == 1 ? new int[]{0x41, 0x6B, source}
                    : protocol <= 3 ? new int[]{0x48, 0x6B, source} : new int[]{0x80 | m.length, 0xF1, source};
            int[] line = concat(head, m);
            lines.add(bytes(c, c.headers ? concat(line, new int[]{Arrays.stream(line).sum() & 0xFF}) : m));
        }
        return lines;
    }

    private static String sep(Conn c) {
        return c.spaces ? " " : "";
    }

    private static String bytes(Conn c, int[] b) {
        StringBuilder sb = new StringBuilder();
        for (int v : b) {
            sb.append(sb.length() > 0 ? sep(c) : "").append(String.format("%02X", v));
        }
        return sb.toString();
    }

    private static int[] hex(List<String> pairs) {
        return pairs.stream().mapToInt(s -> Integer.parseInt(s, 16)).toArray();
    }

    private static int[] concat(int[] a, int[] b) {
        int[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
