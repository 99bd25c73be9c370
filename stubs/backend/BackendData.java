// Stands in for the data behind the app's remote back end (accounts, journals, messages, reference
// data): the state of BackendServer, read from stubs/backend/data.xml.
package backend;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class BackendData {

    static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("dd.MM.yy");

    static final class Account {
        String idCode, idNumber, password, email, birthDate, firstName, lastName, status, sdid, growthLink;
        final List<Child> children = new ArrayList<>();
    }

    static final class Child {
        int index;
        String idCode, idNumber, firstName, lastName, sex, birthWeight, birthHeight;
        LocalDate birth;
        final List<Rec> records = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();

        boolean isMale() {
            return sex.contains("ז");
        }

        String birthDisplay() {
            return birth.format(DISPLAY);
        }

        double ageMonths(LocalDate date) {
            return ChronoUnit.DAYS.between(birth, date) / 30.4375;
        }
    }

    /** One journal record; type is Skill, Vaccination or GrowthMeasurement. */
    static final class Rec {
        String id, type, title, source = "Obnetec", displayDate, note = "", image = "";
        String category, shortDesc, longDesc, vaccineCode, weight, height;
        double ageMonths;
        LocalDate date;
        boolean done;
    }

    /** An opening message; type is Recommendations or Nurse. */
    static final class Msg {
        String id, type, title, shortDesc, longDesc, date, question, questionDate, answer, answerDate, guid;
        boolean read;
    }

    static final class VaccineType {
        String id, name, description, sideEffects, url;
    }

    static final class Tip {
        int type, from, to;
        String question, answer, typeDesc;
    }

    static final class Rule {
        String below, status, code, message;
    }

    final List<Account> accounts = new ArrayList<>();
    final Map<String, VaccineType> vaccineTypes = new LinkedHashMap<>();
    final List<Tip> safety = new ArrayList<>();
    final List<Tip> faqs = new ArrayList<>();
    final List<Rule> versionRules = new ArrayList<>();
    String updateUrl, graphVersion;
    /** Key "Male.Height.1": points {day, value}; percentile of each list in curvePercentile. */
    final Map<String, List<double[]>> curves = new LinkedHashMap<>();
    final Map<String, Integer> curvePercentile = new LinkedHashMap<>();

    static BackendData load(File file) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            return new BackendData(root);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
        }
    }

    private BackendData(Element root) {
        Element versions = first(root, "versions");
        updateUrl = versions.getAttribute("updateUrl");
        for (Element e : children(versions, "rule")) {
            Rule r = new Rule();
            r.below = e.getAttribute("below");
            r.status = e.getAttribute("status");
            r.code = attr(e, "code");
            r.message = attr(e, "message");
            versionRules.add(r);
        }
        Element graph = first(root, "graph");
        graphVersion = graph.getAttribute("version");
        for (Element e : children(graph, "curve")) {
            String key = e.getAttribute("sex") + "." + e.getAttribute("kind") + "." + e.getAttribute("list");
            List<double[]> points = new ArrayList<>();
            for (String p : e.getTextContent().trim().split("\\s+")) {
                String[] xy = p.split(":");
                points.add(new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])});
            }
            curves.put(key, points);
            curvePercentile.put(key, Integer.valueOf(e.getAttribute("percentile")));
        }
        for (Element e : children(first(root, "vaccineTypes"), "type")) {
            VaccineType t = new VaccineType();
            t.id = e.getAttribute("id");
            t.name = e.getAttribute("name");
            t.url = attr(e, "url");
            t.description = text(e, "description");
            t.sideEffects = text(e, "sideEffects");
            vaccineTypes.put(t.id, t);
        }
        readTips(first(root, "safety"), "tip", safety);
        readTips(first(root, "faqs"), "faq", faqs);
        List<Element> schedule = children(first(root, "schedule"), "vaccine");
        List<Element> skills = children(first(root, "skills"), "skill");
        for (Element e : children(root, "account")) {
            Account a = new Account();
            a.idCode = e.getAttribute("idCode");
            a.idNumber = e.getAttribute("idNumber");
            a.password = e.getAttribute("password");
            a.email = e.getAttribute("email");
            a.birthDate = e.getAttribute("birthDate");
            a.firstName = e.getAttribute("firstName");
            a.lastName = e.getAttribute("lastName");
            a.status = e.getAttribute("status");
            a.sdid = attr(e, "sdid");
            a.growthLink = attr(e, "growthLink");
            for (Element c : children(e, "child")) {
                a.children.add(readChild(c, skills, schedule));
            }
            accounts.add(a);
        }
    }

    private Child readChild(Element e, List<Element> skills, List<Element> schedule) {
        Child c = new Child();
        c.index = Integer.parseInt(e.getAttribute("index"));
        c.idCode = e.getAttribute("idCode");
        c.idNumber = e.getAttribute("idNumber");
        c.firstName = e.getAttribute("firstName");
        c.lastName = e.getAttribute("lastName");
        c.sex = e.getAttribute("sex");
        c.birth = LocalDate.parse(e.getAttribute("birthDate"));
        c.birthWeight = attr(e, "birthWeight");
        c.birthHeight = attr(e, "birthHeight");
        for (Element s : skills) {
            Rec r = planned(c, s, "Skill");
            r.title = s.getAttribute("title");
            r.category = s.getAttribute("category");
            r.shortDesc = s.getAttribute("short");
            r.longDesc = s.getTextContent().trim();
        }
        for (Element v : schedule) {
            Rec r = planned(c, v, "Vaccination");
            r.vaccineCode = v.getAttribute("type");
        }
        for (Element d : children(e, null)) {
            String tag = d.getTagName();
            if (tag.equals("skill") || (tag.equals("vaccine") && !d.hasAttribute("type"))) {
                // done entry of a planned record
                for (Rec r : c.records) {
                    if (r.id.equals(d.getAttribute("id")) && r.type.equals(tag.equals("skill") ? "Skill" : "Vaccination")) {
                        r.done = true;
                        r.date = LocalDate.parse(d.getAttribute("date"));
                        r.note = d.getAttribute("note");
                    }
                }
            } else if (tag.equals("vaccine") || tag.equals("growth")) {
                Rec r = new Rec();
                r.id = d.getAttribute("id");
                r.type = tag.equals("vaccine") ? "Vaccination" : "GrowthMeasurement";
                r.source = d.hasAttribute("source") ? d.getAttribute("source") : (tag.equals("vaccine") ? "Member" : "Obnetec");
                r.done = true;
                r.date = LocalDate.parse(d.getAttribute("date"));
                r.ageMonths = c.ageMonths(r.date);
                r.note = d.getAttribute("note");
                r.vaccineCode = attr(d, "type");
                r.weight = attr(d, "weight");
                r.height = attr(d, "height");
                c.records.add(r);
            } else if (tag.equals("recommendation") || tag.equals("nurse")) {
                Msg m = new Msg();
                m.id = d.getAttribute("id");
                m.type = tag.equals("nurse") ? "Nurse" : "Recommendations";
                m.read = Boolean.parseBoolean(d.getAttribute("read"));
                m.guid = attr(d, "guid");
                if (m.type.equals("Nurse")) {
                    m.title = attr(d, "nurse");
                    m.question = text(d, "question");
                    m.questionDate = display(attr(d, "questionDate"));
                    m.answer = text(d, "answer");
                    m.answerDate = display(attr(d, "answerDate"));
                    m.date = m.answerDate != null ? m.answerDate : m.questionDate;
                } else {
                    m.title = d.getAttribute("title");
                    m.shortDesc = d.getAttribute("short");
                    m.longDesc = d.getTextContent().trim();
                    m.date = display(d.getAttribute("date"));
                }
                c.messages.add(m);
            }
        }
        return c;
    }

    /** A record of the plan (skill or scheduled vaccine), not done yet; its date is the planned one. */
    private static Rec planned(Child c, Element e, String type) {
        Rec r = new Rec();
        r.id = e.getAttribute("id");
        r.type = type;
        r.ageMonths = Double.parseDouble(e.getAttribute("age"));
        r.date = c.birth.plusMonths((long) r.ageMonths);
        c.records.add(r);
        return r;
    }

    private static void readTips(Element parent, String tag, List<Tip> into) {
        for (Element e : children(parent, tag)) {
            Tip t = new Tip();
            t.type = Integer.parseInt(e.getAttribute("type"));
            t.from = e.hasAttribute("from") ? Integer.parseInt(e.getAttribute("from")) : 0;
            t.to = e.hasAttribute("to") ? Integer.parseInt(e.getAttribute("to")) : 0;
            t.typeDesc = attr(e, "typeDesc");
            t.question = text(e, "q");
            t.answer = text(e, "a");
            into.add(t);
        }
    }

    /** Age group 1..6 of the app's journal lists: under 3, 6, 12, 36 and 72 months, then older. */
    static int ageGroup(double months) {
        return months < 3 ? 1 : months < 6 ? 2 : months < 12 ? 3 : months < 36 ? 4 : months < 72 ? 5 : 6;
    }

    static final String[] GROUP_NAMES = {"0 - 3 חודשים", "3 - 6 חודשים", "6 - 12 חודשים", "1 - 3 שנים", "3 - 6 שנים", "6 - 18 שנים"};

    /** Percentile of a measurement among the curves of that sex and kind at that age, e.g. "50", "<3", ">97". */
    String percentile(boolean male, String kind, double days, String value) {
        double v;
        try {
            v = Double.parseDouble(value);
        } catch (RuntimeException e) {
            return null;
        }
        String prefix = (male ? "Male." : "Female.") + kind + ".";
        double[] at = new double[5];
        int[] pct = new int[5];
        for (int i = 0; i < 5; i++) {
            at[i] = valueAt(curves.get(prefix + (i + 1)), days);
            pct[i] = curvePercentile.get(prefix + (i + 1));
        }
        if (v < at[0]) {
            return "<" + pct[0];
        }
        if (v > at[4]) {
            return ">" + pct[4];
        }
        for (int i = 0; i < 4; i++) {
            if (v <= at[i + 1]) {
                return String.valueOf(Math.round(pct[i] + (v - at[i]) / (at[i + 1] - at[i]) * (pct[i + 1] - pct[i])));
            }
        }
        return String.valueOf(pct[4]);
    }

    static double valueAt(List<double[]> points, double x) {
        if (x <= points.get(0)[0]) {
            return points.get(0)[1];
        }
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            if (x <= b[0]) {
                return a[1] + (x - a[0]) / (b[0] - a[0]) * (b[1] - a[1]);
            }
        }
        return points.get(points.size() - 1)[1];
    }

    /** Reads a date as the app sends it (dd.MM.yy display form) or in ISO form; null if neither. */
    static LocalDate parseDate(String s) {
        if (s == null) {
            return null;
        }
        for (String p : new String[]{"dd.MM.yy", "dd.MM.yyyy", "dd/MM/yyyy", "dd/MM/yy", "yyyy-MM-dd"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(p));
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String display(String isoDate) {
        return isoDate == null ? null : LocalDate.parse(isoDate).format(DISPLAY);
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static String text(Element e, String tag) {
        Element c = first(e, tag);
        return c == null ? null : c.getTextContent().trim();
    }

    private static Element first(Element e, String tag) {
        List<Element> l = children(e, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Child elements with that tag, or all child elements when tag is null. */
    private static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
                l.add((Element) n);
            }
        }
        return l;
    }
}
