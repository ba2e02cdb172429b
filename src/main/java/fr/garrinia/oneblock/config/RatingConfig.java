package fr.garrinia.oneblock.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Réglages de notation des donjons. 5 grades possibles :
 * 0=D, 1=C, 2=B, 3=A, 4=S.
 */
public final class RatingConfig {

    /**
     * The array index is the grade number returned by gradeFor and computeScore.
     */
    public static final String[] GRADES = {"D", "C", "B", "A", "S"};
    private static final String FILE = "rating.json";

    /**
     * Un critère de notation : compteur à des seuils S, A, B et C.
     * {@code lowerIsBetter} (« better: lower ») = mieux quand la valeur baisse (morts, temps).
     */
    public record RatingCriterion(String id, String label, boolean lowerIsBetter,
                                  int weight, double s, double a, double b, double c) {

        /** Grade 0..4 d'une valeur mesurée sur ce critère. */
        public int gradeFor(double value) {
            // Thresholds are checked from weakest to strongest, and the last one met wins. For
            // deaths (s 0, a 1, b 3, c 5), a value of 2 meets c and b but not a, giving 2 = B. A
            // value of 6 gives 0 = D.
            double[] thresholds = {c, b, a, s};
            int grade = 0;
            for (int i = 0; i < thresholds.length; i++) {
                boolean met = lowerIsBetter ? value <= thresholds[i] : value >= thresholds[i];
                if (met) grade = i + 1;
            }
            return grade;
        }
    }

    private static List<RatingCriterion> defaultCriteria() {
        return List.of(
                new RatingCriterion("deaths", "Nombre de morts", true, 40, 0, 1, 3, 5),
                new RatingCriterion("jars", "Jarres cassées", false, 20, 50, 40, 30, 15),
                new RatingCriterion("time", "Temps moyen par salle (s)", true, 40, 45, 70, 100, 150)
        );
    }

    /**
     * An empty list also means "not loaded yet": getCriteria loads while it is empty.
     */
    private static List<RatingCriterion> criteria = List.of();

    /** Les critères de notation, chargés depuis le fichier au premier usage. */
    public static synchronized List<RatingCriterion> getCriteria() {
        if (criteria.isEmpty()) load();
        return criteria;
    }

    /** Relit rating.json. Absent/invalide → défaut + écriture du fichier. */
    public static synchronized void load() {
        List<RatingCriterion> loaded = new ArrayList<>();
        JsonElement root = ConfigFiles.readJson(FILE);
        if (root != null && root.isJsonObject() && root.getAsJsonObject().has("criteria")) {
            for (JsonElement e : root.getAsJsonObject().getAsJsonArray("criteria")) {
                // Chaque critère est isolé : une entrée invalide est ignorée, les autres se chargent.
                try {
                    JsonObject obj = e.getAsJsonObject();
                    loaded.add(new RatingCriterion(obj.get("id").getAsString(), obj.get("label").getAsString(),
                            !obj.has("better") || "lower".equalsIgnoreCase(obj.get("better").getAsString()),
                            obj.get("weight").getAsInt(), obj.get("s").getAsDouble(), obj.get("a").getAsDouble(),
                            obj.get("b").getAsDouble(), obj.get("c").getAsDouble()));
                } catch (RuntimeException ex) {
                    ConfigFiles.LOGGER.warn("[OneBlock] Critère ignoré dans {} : {} ({})", FILE, e,
                            ex.getMessage());
                }
            }
        }
        if (loaded.isEmpty()) {
            loaded = new ArrayList<>(defaultCriteria());
            JsonArray arr = new JsonArray();
            for (RatingCriterion c : loaded) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", c.id());
                obj.addProperty("label", c.label());
                obj.addProperty("better", c.lowerIsBetter() ? "lower" : "higher");
                obj.addProperty("weight", c.weight());
                obj.addProperty("s", c.s());
                obj.addProperty("a", c.a());
                obj.addProperty("b", c.b());
                obj.addProperty("c", c.c());
                arr.add(obj);
            }
            JsonObject obj = new JsonObject();
            obj.add("criteria", arr);
            ConfigFiles.writeJson(FILE, obj);
        }
        criteria = List.copyOf(loaded);
    }

    /** Score global 0..4 = moyenne pondérée des grades par critère (valeurs manquantes → D). */
    public static int computeScore(Map<String, Double> values) {
        double sum = 0;
        double weightSum = 0;
        for (RatingCriterion c : getCriteria()) {
            Double v = values.get(c.id());
            int grade = v == null ? 0 : c.gradeFor(v);
            sum += grade * c.weight();
            weightSum += c.weight();
        }
        // Rounds half up. With the defaults, deaths B (2×40), jars S (4×20) and time C (1×40) give
        // 200/100 = 2, which is B. A total weight of 0 gives D.
        int score = weightSum == 0 ? 0 : (int) Math.round(sum / weightSum);
        // The clamp keeps the result a valid index into GRADES even when weights are negative.
        return Math.max(0, Math.min(GRADES.length - 1, score));
    }

    /** Grade lettre correspondant au score global. */
    public static String computeGrade(Map<String, Double> values) {
        return GRADES[computeScore(values)];
    }

    private RatingConfig() {
    }
}
