/*
 * Matches text against a LIKE pattern by rewriting the pattern as a Java regular expression and
 * pushing whether it fits.
 */
package com.galvitor.operators;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;

import java.util.Stack;
import java.util.regex.Pattern;

/**
 * SQL-like match: % any run of characters, _ one character.
 */
public class LikeFunction extends MathCommand {
    public LikeFunction() {
        numberOfParameters = 2;
    }

    public void run(Stack s) throws ParseException {
        checkStack(s);
        String pattern = VariableTool.toString(s.pop());
        String text = VariableTool.toString(s.pop());
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // Other characters are quoted one by one, so '.' or '*' in a pattern match only
            // themselves.
            if (ch == '%')
                re.append(".*");
            else if (ch == '_')
                re.append('.');
            else
                re.append(Pattern.quote(String.valueOf(ch)));
        }
        // matches() needs the whole text to fit, and DOTALL lets % and _ span line breaks.
        s.push(Boolean.valueOf(Pattern.compile(re.toString(), Pattern.DOTALL).matcher(text).matches()));
    }
}
