// Stands in for the app's remote back end, which cannot be had here: the login gateway (the form
// login and single sign-on that api/login/PreloginHelper posts to), the XML web services
// (WSCustomerService, WSJournal, WSMessages, WSCommonQuestions, WSPush, WSGlobalCodeDescription
// .asmx) that net/AppNetRequests calls, and the version check. It listens on 127.0.0.1:18093 and
// answers from the data in stubs/backend/data.xml (system property backend.data overrides the path).
// Alone: java -cp target/classes backend.BackendServer (from the project folder).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendData.Account;
import backend.BackendData.Child;
import backend.BackendData.Msg;
import backend.BackendData.Rec;
import backend.BackendData.Rule;
import backend.BackendData.Tip;
import backend.BackendData.VaccineType;

public final class BackendServer {

    public static final int PORT = 18093;
    /** Paths of the URL strings in res/values/urls.xml. */
    static final String GATEWAY = "/dana-na/auth/url_mobile/", GATEWAY_SSO = "/dana-na/auth/url_sso/", VERSION = "/version/check";
    /** System property under which the running HttpServer is kept, so that a copy of this class in another class loader (another Robolectric sandbox) can find and replace it. */
    private static final String RUNNING = "backend.BackendServer.running";

    private static BackendServer instance;

    private final HttpServer http;
    private final ExecutorService threads;
    private BackendData data;
    /** Gateway sessions by their DSID cookie. */
    private final Map<String, Session> sessions = new HashMap<>();
    /** Push registrations of devices: {memberIDCode, memberID, UDID, token, isIphone, registered}. */
    private final List<String[]> registrations = new ArrayList<>();
    private int nextRecord = 100, nextMessage = 900;
    /** Replies a test set for the next call of a web method: its body, then its Set-Cookie headers. */
    private final Map<String, List<String>> nextReplies = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Session {
        final Account account;
        /** Set by GetCustomerInfo: the web services' own session for the account. */
        boolean customer;
        int selected = -1;

        Session(Account account) {
            this.account = account;
        }

        Child child() {
            for (Child c : account.children) {
                if (c.index == selected) {
                    return c;
                }
            }
            return null;
        }
    }

    private static final class Reply {
        int status = 200;
        String type = "text/xml; charset=utf-8", location, cookie, body;
        List<String> moreCookies = Collections.emptyList();
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized BackendServer start() {
        if (instance != null && System.getProperties().get(RUNNING) == instance.http) {
            return instance;
        }
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        try {
            instance = new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        System.getProperties().put(RUNNING, instance.http);
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("BackendServer listening on http://127.0.0.1:" + PORT + "/ with data " + dataFile().getAbsolutePath());
        Thread.currentThread().join();
    }

    private BackendServer() throws IOException {
        data = BackendData.load(dataFile());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(threads);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    static File dataFile() {
        return new File(System.getProperty("backend.data", "stubs/backend/data.xml"));
    }

    /** Reads the data file again and forgets every session, device registration and added id. */
    public synchronized void reset() {
        data = BackendData.load(dataFile());
        sessions.clear();
        registrations.clear();
        nextRecord = 100;
        nextMessage = 900;
        nextReplies.clear();
    }

    /** The next call of the web method (such as "WSJournal/GetFAQs") gets this body and these Set-Cookie headers, whoever sends it. */
    public synchronized void answerNext(String call, String body, String... cookies) {
        List<String> reply = new ArrayList<>(Collections.singletonList(body));
        Collections.addAll(reply, cookies);
        nextReplies.put(call, reply);
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            threads.shutdown();
            System.getProperties().remove(RUNNING, http);
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The account's current password (changed by UpdatePassword and ForgotPassword), or null. */
    public synchronized String passwordOf(String idNumber) {
        Account a = account(null, idNumber);
        return a == null ? null : a.password;
    }

    /** Sets the account's password, as the account's owner may have chosen it. */
    public synchronized void setPassword(String idNumber, String password) {
        account(null, idNumber).password = password;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getRawPath();
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            synchronized (this) {
                r = route(path, form(body), dsids(cookies == null ? "" : String.join(";", cookies)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = error("ParseError");
            r.status = 500;
        }
        byte[] out = r.body == null ? new byte[0] : r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.location != null) {
            ex.getResponseHeaders().set("Location", r.location);
        }
        if (r.cookie != null) {
            ex.getResponseHeaders().set("Set-Cookie", r.cookie);
        }
        for (String c : r.moreCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private Reply route(String path, Map<String, String> f, List<String> dsids) {
        if (path.startsWith(GATEWAY) || path.startsWith(GATEWAY_SSO)) {
            return gateway(path.substring(path.lastIndexOf('/') + 1), f, dsids);
        }
        if (path.equals(VERSION)) {
            return version(f.get("Version"));
        }
        // Web services: only "<Service>.asmx/<Method>" at the end counts, so that URLs with and
        // without the gateway's ",DanaInfo=...," segment both work.
        String[] parts = path.split("/");
        if (parts.length >= 2 && parts[parts.length - 2].endsWith(".asmx")) {
            String call = parts[parts.length - 2].replace(".asmx", "") + "/" + parts[parts.length - 1];
            List<String> next = nextReplies.remove(call);
            if (next != null) {
                Reply r = new Reply();
                r.body = next.get(0);
                r.moreCookies = next.subList(1, next.size());
                return r;
            }
            if (call.equals("WSGlobalCodeDescription/ForgotPassword")) {
                return forgotPassword(f);
            }
            Session s = null;
            for (String d : dsids) {
                if (s == null) {
                    s = sessions.get(d);
                }
            }
            if (s == null) {
                return sessionEnded();
            }
            return service(call, f, s);
        }
        return notFound();
    }

    private static Reply notFound() {
        Reply r = new Reply();
        r.status = 404;
        r.type = "text/html; charset=utf-8";
        r.body = "<html><body>Not found</body></html>";
        return r;
    }

    // ---------------------------------------------------------------- gateway

    /** The gateway's pages: its base (form login start, or single sign-on), login.cgi, starter.cgi. */
    private Reply gateway(String page, Map<String, String> f, List<String> dsids) {
        if (page.isEmpty()) {
            if (f.containsKey("username")) {
                return redirect("welcome.cgi", null);
            }
            // single sign-on: a session that the other app opened for the account
            for (String d : dsids) {
                for (Account a : data.accounts) {
                    if (d.equals(a.sdid)) {
                        sessions.put(d, new Session(a));
                        return redirect("main.wgx", null);
                    }
                }
            }
            return redirect("welcome.cgi?p=failed", null);
        }
        if (page.equals("login.cgi")) {
            String user = f.get("username");
            Account a = user == null || user.indexOf('-') < 0 ? null : account(f.get("IDCode"), user.substring(user.indexOf('-') + 1));
            if (a == null || !a.password.equals(f.get("password"))) {
                return redirect("welcome.cgi?p=failed", null);
            }
            String dsid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(dsid, new Session(a));
            return redirect("starter.cgi", "DSID=" + dsid + "; path=/");
        }
        if (page.equals("starter.cgi")) {
            for (String d : dsids) {
                if (sessions.containsKey(d)) {
                    return redirect("main.wgx", null);
                }
            }
            return redirect("welcome.cgi?p=forced-off", null);
        }
        return notFound();
    }

    private static Reply redirect(String location, String cookie) {
        Reply r = new Reply();
        r.status = 302;
        r.type = "text/html; charset=utf-8";
        r.location = location;
        r.cookie = cookie;
        return r;
    }

    /** What the gateway answers a service call without a live session. */
    private static Reply sessionEnded() {
        Reply r = redirect(GATEWAY + "welcome.cgi?p=forced-off", null);
        r.body = "<html><body>Session ended</body></html>";
        return r;
    }

    // ---------------------------------------------------------------- web services

    private Reply service(String call, Map<String, String> f, Session s) {
        switch (call) {
            case "WSCustomerService/GetCustomerInfo":
                return customerInfo(f, s);
            case "WSJournal/GetVaccinationTypes":
                return vaccinationTypes();
            case "WSCommonQuestions/GetSafetyTips":
                return tips("ClsSafetyResult", "Safety_List", "ClsSafety", data.safety, true);
            case "WSCommonQuestions/GetFAQs":
                return tips("ClsFAQsRslt", "FAQ_List", "ClsFAQ", data.faqs, false);
            case "WSJournal/GetGrowthPercentileGraph":
                return growthGraph(f.get("version"));
        }
        if (!s.customer) {
            return error("INTERNALSESSIONTIMEOUT");
        }
        Account a = s.account;
        switch (call) {
            case "WSCustomerService/ChangeSelectedFamilyMember":
                return changeSelected(f.get("index"), s);
            case "WSCustomerService/UpdatePassword":
                if (!isAccount(a, f.get("IdCode"), f.get("IdNumber"))) {
                    return error("פרטי המשתמש אינם תואמים");
                }
                a.password = value(f.get("NewPassword"));
                return ok();
            case "WSMessages/SendQuestionToNurse":
                return questionToNurse(f, a);
            case "WSMessages/UpdateMessageAsRead":
                return messagesRead(a.children, f.containsKey("MessageId")
                        ? "[{\"MessageID\":\"" + f.get("MessageId") + "\",\"IsRead\":true}]" : f.get("messageQAStatusInput"));
            case "WSMessages/UpdateRecommendationMessagesStatus":
                Child c = child(a, f.get("IdCode"), f.get("IdNumber"));
                if (c == null) {
                    return error("הילד לא נמצא");
                }
                return messagesRead(Collections.singletonList(c), f.get("recommendationsStatusInput"));
            case "WSPush/RegisterDevice":
                return register(a, f.get("RegDeviceInput"));
            case "WSPush/ServiceRegistrationUpdate":
                if (!isAccount(a, f.get("RecipientCode"), f.get("RecipientID"))) {
                    return error("פרטי המשתמש אינם תואמים");
                }
                return register(a, f.get("registrationInput"));
            case "WSPush/GetMembersRegistrationDetails":
                return registrationDetails(a);
            case "WSPush/GetRegistrationsForOwner":
                if (!isAccount(a, f.get("MemberIDCode"), f.get("MemberID"))) {
                    return error("פרטי המשתמש אינם תואמים");
                }
                return registrationsForOwner(a);
            case "WSPush/GetPushMessage":
                if (!isAccount(a, f.get("MemberIDCode"), f.get("MemberID"))) {
                    return error("פרטי המשתמש אינם תואמים");
                }
                return pushMessage(a, f.get("MessageID"));
        }
        Child c = s.child();
        if (c == null) {
            return error("יש לבחור ילד");
        }
        switch (call) {
            case "WSMessages/GetOpeningMessages":
                return openingMessages(c);
            case "WSJournal/GetAllRecords":
                return allRecords(c);
            case "WSJournal/GetJournalReport":
                return journalReport(c);
            case "WSJournal/UpdateSkillRecord":
                return updateRecord(c, "Skill", f.get("recordID"), f);
            case "WSJournal/UpdateVaccinationRecord":
                return updateRecord(c, "Vaccination", f.get("recordId"), f);
            case "WSJournal/AddVaccinationRecord":
                if (!data.vaccineTypes.containsKey(f.get("vaccineGroupCode"))) {
                    return error("סוג החיסון אינו מוכר");
                }
                Rec v = addRecord(c, "Vaccination", f.get("recordDate"));
                v.vaccineCode = f.get("vaccineGroupCode");
                v.note = value(f.get("note"));
                v.image = value(f.get("image"));
                return ok();
            case "WSJournal/AddGrowthMeasurementRecord":
                Rec g = addRecord(c, "GrowthMeasurement", f.get("recordDate"));
                g.weight = f.get("weight");
                g.height = f.get("height");
                if (c.birthDisplay().equals(f.get("recordDate"))) {
                    // measurement at birth, added from the side drawer
                    if (!value(g.weight).isEmpty()) {
                        c.birthWeight = g.weight;
                    }
                    if (!value(g.height).isEmpty()) {
                        c.birthHeight = g.height;
                    }
                }
                return ok();
        }
        return error("Unknown web method " + call);
    }

    private Reply customerInfo(Map<String, String> f, Session s) {
        Account a = s.account;
        if (!isAccount(a, f.get("IDCode"), f.get("IDNumber"))) {
            return error("פרטי הזיהוי אינם תואמים את המשתמש המחובר");
        }
        s.customer = true;
        s.selected = -1;
        Xml x = new Xml("ClsCustomerInfo").el("Result", "true").el("IDCode", a.idCode).el("IDNumber", a.idNumber)
                .el("FullName", a.firstName + " " + a.lastName).el("FirstName", a.firstName).el("LastName", a.lastName)
                .el("Email", a.email).el("BirthDate", a.birthDate + "T00:00:00").el("Status", a.status)
                .el("GrowthLink", a.growthLink).open("Family_List");
        for (Child c : a.children) {
            x.open("ClsMember").el("Index", c.index).el("FullName", c.firstName + " " + c.lastName).el("FirstName", c.firstName)
                    .el("LastName", c.lastName).el("IDCode", c.idCode).el("IDNumber", c.idNumber).el("Sex", c.sex)
                    .el("BirthDate", c.birth + "T00:00:00").el("BirthDateToDisplay", c.birthDisplay())
                    .open("MeasurementAtBirth").el("IsMeasurementExists", c.birthWeight != null || c.birthHeight != null)
                    .el("Weight", c.birthWeight).el("Height", c.birthHeight).close().close();
        }
        return xml(x);
    }

    private Reply changeSelected(String index, Session s) {
        for (Child c : s.account.children) {
            if (String.valueOf(c.index).equals(index)) {
                s.selected = c.index;
                return xml(new Xml("ClsChangeSelectedFamilyMember").el("Result", "true").el("Response", "true"));
            }
        }
        return xml(new Xml("ClsChangeSelectedFamilyMember").el("Result", "false").el("Response", "false")
                .el("Error_Message", "הילד לא נמצא"));
    }

    private Reply openingMessages(Child c) {
        Xml x = new Xml("ClsOpeningMessagesRslt").el("Result", "true").open("OpeningMessages_List");
        for (Msg m : c.messages) {
            x.open("ClsMessage").el("MessageId", m.id).el("MessageType", m.type)
                    .el("Origin", m.type.equals("Nurse") ? "Patient" : null).el("MessageDate", m.date).el("Title", m.title)
                    .el("ShortDescription", m.shortDesc).el("LongDescription", m.longDesc)
                    .el("QuestionText", m.question).el("QuestionDate", m.questionDate)
                    .el("AnswerText", m.answer).el("AnswerDate", m.answerDate).el("IsRead", m.read).close();
        }
        return xml(x);
    }

    /** Marks read the messages named in {Messages_List:[{"MessageID":..,"IsRead":true,..}]}. */
    private Reply messagesRead(List<Child> children, String json) {
        for (Map<String, String> status : jsonObjects(json)) {
            for (Child c : children) {
                for (Msg m : c.messages) {
                    if (m.id.equals(status.get("MessageID")) && "true".equals(status.get("IsRead"))) {
                        m.read = true;
                    }
                }
            }
        }
        return ok();
    }

    private Reply questionToNurse(Map<String, String> f, Account a) {
        if (!isAccount(a, f.get("ParentIDCode"), f.get("ParentIDNumber"))) {
            return error("פרטי המשתמש אינם תואמים");
        }
        Child c = child(a, f.get("ChildIDCode"), f.get("ChildIDNumber"));
        if (c == null) {
            return error("הילד לא נמצא");
        }
        Msg m = new Msg();
        m.id = "m-" + (++nextMessage);
        m.type = "Nurse";
        m.question = f.get("question");
        m.questionDate = LocalDate.now().format(BackendData.DISPLAY);
        m.date = m.questionDate;
        c.messages.add(m);
        return ok();
    }

    private Reply allRecords(Child c) {
        List<Rec> sorted = new ArrayList<>(c.records);
        // the app's lists need the records by age group, oldest group first
        sorted.sort((p, q) -> BackendData.ageGroup(q.ageMonths) - BackendData.ageGroup(p.ageMonths));
        double age = c.ageMonths(LocalDate.now());
        int group = BackendData.ageGroup(age);
        Xml x = new Xml("ClsJournalRslt").el("Result", "true").el("BirthDate", c.birth + "T00:00:00")
                .el("CurrentAgeInMonths", (int) age).el("CurrentAgeGroupingID", group)
                .el("CurrentAgeGrouping", BackendData.GROUP_NAMES[group - 1]).open("Record_List");
        for (Rec r : sorted) {
            record(x, c, r);
        }
        return xml(x);
    }

    private void record(Xml x, Child c, Rec r) {
        int group = BackendData.ageGroup(r.ageMonths);
        x.open("ClsRecord").el("RecordId", r.id).el("RecordTypeCode", r.type).el("RecordTitle", title(r))
                .el("RecordDate", r.date == null ? null : r.date + "T00:00:00").el("RecordDateToDisplay", displayDate(r))
                .el("AgeGroupingID", group).el("AgeGrouping", BackendData.GROUP_NAMES[group - 1])
                .el("IsDone", r.done).el("HasImage", !r.image.isEmpty()).el("HasNote", !r.note.isEmpty())
                .el("RecordNote", r.note.isEmpty() ? null : r.note).el("RecordImage", r.image.isEmpty() ? null : r.image)
                .el("Source", r.source);
        if (r.type.equals("Skill")) {
            x.el("SkillRecordCategory", r.category).el("SkillShortDescription", r.shortDesc).el("SkillLongDescription", r.longDesc);
        } else if (r.type.equals("Vaccination")) {
            VaccineType t = data.vaccineTypes.get(r.vaccineCode);
            x.el("VaccineCode", r.vaccineCode).el("NoteAndImageKey", "k-" + r.id).el("VaccineUrl", t.url)
                    .el("VaccineDescription", t.description).el("VaccineSideEffects", t.sideEffects);
        } else {
            double days = r.date == null ? 0 : ChronoUnit.DAYS.between(c.birth, r.date);
            x.el("AgeOfRecord", String.format(java.util.Locale.ROOT, "%.1f", r.ageMonths));
            if (!value(r.weight).isEmpty()) {
                x.el("Weight", r.weight).el("WeightPercentile", data.percentile(c.isMale(), "Weight", days, r.weight));
            }
            if (!value(r.height).isEmpty()) {
                x.el("Height", r.height).el("HeightPercentile", data.percentile(c.isMale(), "Height", days, r.height));
            }
        }
        x.close();
    }

    private String title(Rec r) {
        if (r.type.equals("Vaccination")) {
            return data.vaccineTypes.get(r.vaccineCode).name;
        }
        return r.type.equals("GrowthMeasurement") ? "מדידת גובה ומשקל" : r.title;
    }

    private static String displayDate(Rec r) {
        if (r.displayDate != null) {
            return r.displayDate;
        }
        return r.date == null ? null : r.date.format(BackendData.DISPLAY);
    }

    private Reply updateRecord(Child c, String type, String id, Map<String, String> f) {
        for (Rec r : c.records) {
            if (r.type.equals(type) && r.id.equals(id)) {
                r.done = true;
                setDate(r, f.get("recordDate"));
                r.note = value(f.get("note"));
                r.image = value(f.get("image"));
                return ok();
            }
        }
        return error("הרשומה לא נמצאה");
    }

    private Rec addRecord(Child c, String type, String recordDate) {
        Rec r = new Rec();
        r.id = (type.equals("Vaccination") ? "v" : "g") + (++nextRecord);
        r.type = type;
        r.source = "Member";
        r.done = true;
        setDate(r, recordDate);
        r.ageMonths = Math.max(0, c.ageMonths(r.date));
        c.records.add(r);
        return r;
    }

    /** Keeps the date as the app sent it for display; reads it as a date where it can (else today). */
    private static void setDate(Rec r, String recordDate) {
        LocalDate d = BackendData.parseDate(recordDate);
        r.date = d != null ? d : LocalDate.now();
        r.displayDate = value(recordDate).isEmpty() ? null : recordDate;
    }

    private Reply journalReport(Child c) {
        StringBuilder h = new StringBuilder("<html dir=\"rtl\"><head><meta charset=\"utf-8\"/><title>יומן</title></head><body>");
        h.append("<h1>היומן של ").append(esc(c.firstName + " " + c.lastName)).append("</h1>");
        h.append("<p>תאריך לידה: ").append(c.birthDisplay()).append("</p>");
        h.append("<img src=\"data:image/png;base64,{@MEMBER_IMG}\"/>");
        String[][] sections = {{"Skill", "מיומנויות"}, {"Vaccination", "חיסונים"}, {"GrowthMeasurement", "מדידות"}};
        for (String[] sec : sections) {
            h.append("<h2>").append(sec[1]).append("</h2><table border=\"1\"><tr><th>תאריך</th><th>נושא</th><th>")
                    .append(sec[0].equals("GrowthMeasurement") ? "משקל (ק\"ג)</th><th>גובה (ס\"מ)" : "הערה").append("</th></tr>");
            for (Rec r : c.records) {
                if (r.done && r.type.equals(sec[0])) {
                    h.append("<tr><td>").append(esc(displayDate(r))).append("</td><td>").append(esc(title(r))).append("</td><td>");
                    h.append(sec[0].equals("GrowthMeasurement") ? esc(value(r.weight)) + "</td><td>" + esc(value(r.height)) : esc(r.note));
                    h.append("</td></tr>");
                }
            }
            h.append("</table>");
        }
        h.append("<img src=\"data:image/png;base64,{@IMG_GRAPH_WEIGHT}\"/><img src=\"data:image/png;base64,{@IMG_GRAPH_HEIGHT}\"/>");
        h.append("</body></html>");
        return xml(new Xml("ClsJournalReport").el("Result", "true").el("Data", h.toString()));
    }

    private Reply vaccinationTypes() {
        Xml x = new Xml("ClsVaccinationTypeListRslt").el("Result", "true").open("VaccinationType_List");
        for (VaccineType t : data.vaccineTypes.values()) {
            x.open("VaccinationType").el("VaccineID", t.id).el("VaccineDescription", t.name).close();
        }
        return xml(x);
    }

    private Reply tips(String root, String list, String item, List<Tip> tips, boolean safety) {
        Xml x = new Xml(root).el("Result", "true").open(list);
        for (Tip t : tips) {
            x.open(item);
            if (safety) {
                x.el("SafetyType", t.type).el("FromAge", t.from).el("ToAge", t.to);
            } else {
                x.el("QuestionType", t.type).el("QuestionTypeDesc", t.typeDesc);
            }
            x.el("Question", t.question).el("Answer", t.answer).close();
        }
        return xml(x);
    }

    private Reply growthGraph(String version) {
        Xml x = new Xml("ClsGrowthMeasurementGraphRslt").el("Result", "true").el("version", data.graphVersion);
        if (!data.graphVersion.equals(version)) {
            for (String sex : new String[]{"Male", "Female"}) {
                x.open(sex);
                for (String kind : new String[]{"Height", "Weight"}) {
                    x.open(kind);
                    for (int i = 1; i <= 5; i++) {
                        x.open("Measurements_List_" + i);
                        // a dense curve, as the chart samples it (a point a pixel): one entry a day of age, between the data's points
                        List<double[]> points = data.curves.get(sex + "." + kind + "." + i);
                        for (int day = 0; day <= points.get(points.size() - 1)[0]; day++) {
                            x.open("i").el("X", day).el("Y", String.format(java.util.Locale.ROOT, "%.2f", BackendData.valueAt(points, day))).close();
                        }
                        x.close();
                    }
                    x.close();
                }
                x.close();
            }
        }
        return xml(x);
    }

    private Reply version(String version) {
        Xml x = new Xml("ClsVersion");
        for (Rule r : data.versionRules) {
            if (compareVersions(version, r.below) < 0) {
                return xml(x.el("error_code", r.code).el("status", r.status).el("updateUrl", data.updateUrl).el("message", r.message));
            }
        }
        return xml(x.el("status", "VALID"));
    }

    private static int compareVersions(String a, String b) {
        String[] p = value(a).split("\\D+"), q = b.split("\\D+");
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int x = i < p.length && !p[i].isEmpty() ? Integer.parseInt(p[i]) : 0;
            int y = i < q.length && !q[i].isEmpty() ? Integer.parseInt(q[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** Checks the account's ID number (9 digits with leading zeros as sent), code and birth date and e-mail; mails a temporary password. */
    private Reply forgotPassword(Map<String, String> f) {
        Account a = account(f.get("IDCode"), f.get("IDNumber"));
        Xml x = new Xml("ForgotPassword");
        if (a == null || !a.birthDate.equals(f.get("BirthDate")) || !a.email.equalsIgnoreCase(value(f.get("Email")).trim())) {
            return xml(x.el("Succeed", "false").el("Result", "הפרטים שהוזנו אינם תואמים את הפרטים הרשומים במערכת"));
        }
        a.password = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("BackendServer: mail to " + a.email + ": temporary password " + a.password);
        return xml(x.el("Succeed", "true").el("Result", "סיסמה זמנית נשלחה לכתובת " + a.email));
    }

    // ---------------------------------------------------------------- push registrations

    /** RegisterDevice and ServiceRegistrationUpdate: {"Member_List":[..],"DeviceToken":..,"UDID":..,"IsIphone":..}. */
    private Reply register(Account a, String json) {
        String input = value(json);
        int start = input.indexOf('['), end = input.lastIndexOf(']');
        Map<String, String> device = jsonFields(start < 0 ? input : input.substring(0, start) + input.substring(end + 1));
        String udid = value(device.get("UDID")), token = value(device.get("DeviceToken"));
        for (Map<String, String> m : jsonObjects(start < 0 ? "" : input.substring(start, end + 1))) {
            if (!isFamily(a, m.get("MemberIDCode"), m.get("MemberID"))) {
                continue;
            }
            String[] reg = null;
            for (String[] r : registrations) {
                if (r[0].equals(m.get("MemberIDCode")) && r[1].equals(m.get("MemberID")) && r[2].equals(udid)) {
                    reg = r;
                }
            }
            if (reg == null) {
                reg = new String[]{m.get("MemberIDCode"), m.get("MemberID"), udid, token, "false", "false"};
                registrations.add(reg);
            }
            if (!token.isEmpty()) {
                reg[3] = token;
            }
            reg[4] = String.valueOf("true".equals(device.get("IsIphone")));
            reg[5] = String.valueOf("true".equals(m.get("IsActive")));
        }
        return ok();
    }

    private Reply registrationDetails(Account a) {
        Xml x = new Xml("ClsDeviceRegistrationDetails").open("MemberRegistration_List");
        for (String[] r : registrations) {
            if (isFamily(a, r[0], r[1])) {
                x.open("ClsMemberRegistrationDetails").el("DeviceToken", r[3]).el("IsIphone", r[4]).el("UDID", r[2])
                        .el("MemberID", r[1]).el("MemberIDCode", r[0]).close();
            }
        }
        return xml(x);
    }

    private Reply registrationsForOwner(Account a) {
        Xml x = new Xml("MembersList").open("Members_List");
        List<String[]> family = new ArrayList<>();
        family.add(new String[]{a.idCode, a.idNumber});
        for (Child c : a.children) {
            family.add(new String[]{c.idCode, c.idNumber});
        }
        for (String[] m : family) {
            boolean registered = false;
            for (String[] r : registrations) {
                registered |= r[0].equals(m[0]) && r[1].equals(m[1]) && r[5].equals("true");
            }
            x.open("Member").el("MemberIDCode", m[0]).el("MemberID", m[1]).el("IsRegistered", registered).el("IsActive", registered).close();
        }
        return xml(x);
    }

    private Reply pushMessage(Account a, String guid) {
        for (Child c : a.children) {
            for (Msg m : c.messages) {
                if (m.guid != null && m.guid.equals(guid)) {
                    return xml(new Xml("PushMessage").open("Message").el("FullMessage", m.type.equals("Nurse") ? m.answer : m.title)
                            .el("MessageID", guid).el("ObjectID", m.id).el("IsRead", m.read)
                            .el("DelliverySubjectId", c.idNumber).el("DelliverySubjectIdCode", c.idCode)
                            .el("MessageSentDateTimeToDisplay", m.date).close());
                }
            }
        }
        return error("ההודעה לא נמצאה");
    }

    // ---------------------------------------------------------------- helpers

    /** The account with that ID number (leading zeros ignored) and, if code is not null, that ID code. */
    private Account account(String code, String idNumber) {
        for (Account a : data.accounts) {
            if (isAccount(a, code == null ? a.idCode : code, idNumber)) {
                return a;
            }
        }
        return null;
    }

    private static boolean isAccount(Account a, String code, String idNumber) {
        return a.idCode.equals(code) && stripZeros(a.idNumber).equals(stripZeros(idNumber));
    }

    private static Child child(Account a, String code, String idNumber) {
        for (Child c : a.children) {
            if (c.idCode.equals(code) && stripZeros(c.idNumber).equals(stripZeros(idNumber))) {
                return c;
            }
        }
        return null;
    }

    private static boolean isFamily(Account a, String code, String idNumber) {
        return isAccount(a, code, idNumber) || child(a, code, idNumber) != null;
    }

    private static String stripZeros(String s) {
        String v = value(s).trim();
        while (v.startsWith("0")) {
            v = v.substring(1);
        }
        return v;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static Reply ok() {
        return xml(new Xml("ClsBase").el("Result", "true"));
    }

    /** A web-service error: the app shows the text (INTERNALSESSIONTIMEOUT restarts it). */
    private static Reply error(String message) {
        return xml(new Xml("ClsBase").el("Result", "false").el("Error_Message", message));
    }

    private static Reply xml(Xml x) {
        Reply r = new Reply();
        r.body = x.end();
        return r;
    }

    /** Form fields of an url-encoded body (the gateway's raw body too). */
    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            f.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : decode(pair.substring(eq + 1)));
        }
        return f;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Every DSID value in the Cookie header, in order; a bare value (a session id handed over for single sign-on) counts too. */
    private static List<String> dsids(String cookie) {
        List<String> l = new ArrayList<>();
        for (String part : cookie.split("[;,]")) {
            String v = part.trim();
            if (v.startsWith("DSID=")) {
                l.add(v.substring(5));
            } else if (!v.isEmpty() && v.indexOf('=') < 0) {
                l.add(v);
            }
        }
        return l;
    }

    private static final Pattern JSON_FIELD = Pattern.compile("\"?(\\w+)\"?\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,{}\\[\\]\\s]+)");

    /** The flat objects {...} in a JSON text, each as field name to value (strings unescaped). */
    private static List<Map<String, String>> jsonObjects(String json) {
        List<Map<String, String>> l = new ArrayList<>();
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(value(json));
        while (m.find()) {
            l.add(jsonFields(m.group()));
        }
        return l;
    }

    private static Map<String, String> jsonFields(String json) {
        Map<String, String> f = new HashMap<>();
        Matcher m = JSON_FIELD.matcher(json);
        while (m.find()) {
            f.put(m.group(1), m.group(3) != null ? unescape(m.group(3)) : m.group(2));
        }
        return f;
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u' && i + 4 < s.length()) {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
                }
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String esc(String s) {
        return value(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Builds a reply in the shape the app's gson-xml reads: element per field, no attributes below the root, null fields left out. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        private final Deque<String> open = new ArrayDeque<>();

        Xml(String root) {
            sb.append('<').append(root).append(" xmlns=\"http://tempuri.org/\">");
            open.push(root);
        }

        Xml open(String name) {
            sb.append('<').append(name).append('>');
            open.push(name);
            return this;
        }

        Xml close() {
            sb.append("</").append(open.pop()).append('>');
            return this;
        }

        Xml el(String name, Object v) {
            if (v != null) {
                sb.append('<').append(name).append('>').append(esc(String.valueOf(v))).append("</").append(name).append('>');
            }
            return this;
        }

        String end() {
            while (!open.isEmpty()) {
                close();
            }
            return sb.toString();
        }
    }
}
