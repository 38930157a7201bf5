package rl.ai.sdk.commands.abstracts;

import android.util.Log;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

import java.util.ArrayList;
import java.util.List;

import rl.ai.sdk.model.Guess;
import rl.ai.sdk.model.Parameter;

public abstract class CommandWithParameters extends Command {

    List<Parameter> parameterList;

    // Parameters are the named groups of the first pattern of the command
    private void getParameters() {
        // Only pattern 0 defines the parameters. If it has no named group, parameterList stays
        // null.
        Pattern pattern = Pattern.compile(getPatterns()[0], java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
        for (String name : pattern.groupNames()) {
            if(parameterList == null) parameterList = new ArrayList<>();
            parameterList.add(new Parameter(name));
        }
    }

    @Override
    protected void run() {
        // Parameters must be built before values are collected, since collection fills every entry
        // of parameterList.
        getParameters();
        if (prepareParameters())
            runWithParameterAccess();
    }

    /**
     * Fails if any parameter got no value from any guess. Otherwise each parameter is located in
     * the text, but it may still end up unmatched.
     */
    boolean prepareParameters() {
        putAllValuesFromSentencesByPatterns();
        for (Parameter parameter : parameterList) {
            if (!parameter.hasValues()) {
                Log.d("CommandFailed:", this.getClass().getName() + " has a parameter without values");
                return false;
            }
            matchValuesToSentences(parameter);
        }
        return true;
    }

    private void putAllValuesFromSentencesByPatterns() {

        String[] matchedPatterns = getPatterns();

        // Every guess of the last sentence is tried against every pattern. Each match adds one
        // value per parameter, so values pile up in guess-then-pattern order.
        for (Guess guess : document.getLastSentence().guesses) {

            for (int p = 0; p < matchedPatterns.length; p++) {

                Pattern pattern = Pattern.compile(getPatterns()[p], java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
                Matcher matcher = pattern.matcher(guess.getText());
                if (matcher.find()) {
                    for(Parameter parameter : parameterList) {
                        parameter.addValue(matcher.group(parameter.getName()));
                    }
                }
            }
        }
    }

    void matchValuesToSentences(Parameter parameter) {
        // Index 0 is never searched. The lowest later sentence that holds any candidate wins. If
        // none does, valueInSentence and sentenceIndex keep their prior values.
        for (int s = 1; s < sentenceCount(); s++) {
            String match = findCandidateInSentence(parameter.getValues(), s);
            if (match != null) {
                parameter.valueInSentence = match;
                parameter.sentenceIndex = s;
                break;
            }
        }
    }

    private String findCandidateInSentence(List<String> replaceCandidates, int sentence) {
        String result = null;
        for (String candidate : replaceCandidates) {
            // A case-sensitive whole-word test on the top guess only, even though the patterns
            // were matched case-insensitively.
            if (wholeWords(candidate).matcher(document.getSentence(sentence).topGuess()).find()) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    /**
     * Matches the value literally where it stands as whole words: an edge of the value that is a
     * letter or digit may not touch another one. A value's leading space is kept as it is.
     */
    protected static java.util.regex.Pattern wholeWords(String value) {
        return java.util.regex.Pattern.compile("(?:(?<!\\w)|(?!\\w))" + java.util.regex.Pattern.quote(value) + "(?:(?!\\w)|(?<!\\w))",
                java.util.regex.Pattern.UNICODE_CHARACTER_CLASS);
    }

    /**
     * Returns null when no parameter has that name.
     */
    protected Parameter getParameterByName(String name) {
        Parameter result = null;
        for (Parameter parameter : parameterList) {
            if (name.equals(parameter.getName())) {
                result = parameter;
                break;
            }
        }
        return result;
    }

    /**
     * Targets the sentence where the value was found, so call this only after areParamsFull.
     */
    protected void publishFixedSentence(String command, Parameter parameter) {
        super.publishFixedSentence(command, parameter.sentenceIndex);
    }

    /***
     * check if parameter got an appropriate match in a sentence
     * !!! works with varargs (means you can check as much parameters as you want. command will be run if ALL of them are valid).
     *
     * @param parameters group of parameters that has to be valid, in order to run the command.
     * @return true if truly parameters got matched in a sentence and false otherwise
     */
    protected boolean areParamsFull(Parameter... parameters) {
        for (Parameter parameter : parameters) {
            if (parameter.sentenceIndex == null || parameter.valueInSentence == null) return false;
        }
        return true;
    }
    protected abstract void runWithParameterAccess();

}
