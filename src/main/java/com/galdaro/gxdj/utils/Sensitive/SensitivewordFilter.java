/*
 * Reports whether text contains any word from the sensitive_words.txt asset. The list is read once
 * on first use and kept in a static field for all later calls.
 */
package com.galdaro.gxdj.utils.Sensitive;

import com.galdaro.gxdj.AppVar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 敏感词过滤, 词库为 assets/sensitive_words.txt (一行一个词)
 */
public class SensitivewordFilter {

    /**
     * Loaded lazily; if the asset cannot be read the list stays empty rather than null, so the
     * file is not read again.
     */
    private static List<String> words;

    /**
     * synchronized guards the one-time load, so concurrent first calls cannot fill the list twice.
     */
    public static synchronized boolean checkStringIsContainsSensitive(String txt) {
        // Null or empty text never counts as sensitive.
        if (txt == null || txt.length() == 0) {
            return false;
        }
        if (words == null) {
            words = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        AppVar.getContext().getAssets().open("sensitive_words.txt"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are trimmed and blank lines skipped, so stray spaces don't stop words
                    // from matching.
                    if (line.trim().length() > 0) {
                        words.add(line.trim());
                    }
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String word : words) {
            // Plain substring match, so a listed word anywhere inside the text counts.
            if (txt.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
