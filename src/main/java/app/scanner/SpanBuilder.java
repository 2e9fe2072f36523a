/*
 * Builds styled text in one pass, marking each added piece with its own spans.
 */
package app.scanner;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/*
 * Собирает раскрашенный текст: каждый span ложится на только что добавленный текст.
 */
public class SpanBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public SpanBuilder append(CharSequence part, Object... spans) {
        int start = text.length();
        text.append(part);
        for (Object span : spans) {
            // EXCLUSIVE_EXCLUSIVE keeps later appends out of the span. For example, append("ab",
            // red) then appendLine("c", bold) gives red on 0–2 and bold on 2–3, and the newline at
            // 3 has neither.
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpanBuilder appendLine(CharSequence part, Object... spans) {
        append(part, spans);
        text.append('\n');
        return this;
    }

    public CharSequence build() {
        // Returns the builder itself, so later appends still change text already handed out.
        return text;
    }
}
