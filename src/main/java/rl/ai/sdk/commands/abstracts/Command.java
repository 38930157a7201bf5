/*
 * Base for voice commands matched against the guesses for the document's last sentence. initialize
 * must run first, because it sets the document and diff helper that the other methods use.
 * Patterns come from CommandDictionary by class name, with a match-anything default.
 * matchesPattern tests them, getLevenshteinDistance scores how closely a guess fits, and
 * prepareToRun reports a recognition before calling run.
 */
package rl.ai.sdk.commands.abstracts;

import android.util.Log;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rl.ai.sdk.model.Document;
import rl.ai.sdk.model.Guess;
import rl.ai.sdk.nlu.diff_match_patch;

public abstract class Command
{
  protected Document document;
  protected diff_match_patch diffMatchPatch;

  public void initialize(Document document)
  {
    this.document = document;
    diffMatchPatch = document.diffMatchPatch;
  }

  //Returns true if any guess of the last sentence matches one of the command's patterns.
  //Command's can overwrite this method to add their custom logic.
  public boolean matchesPattern()
  {
    // Any one guess fully matching any one pattern is enough. Matching covers the whole string,
    // ignores case and is Unicode-aware; a document with no sentences never matches.
    boolean ret = false;
    if (document.sentenceCount() != 0)
    {
      List<Guess> guesses = document.lastSentenceGuesses();
      for (Guess guess : guesses)
      {
        String[] patterns = getPatterns();
        for (String pattern : patterns)
        {
          Pattern p = Pattern.compile(pattern, java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
          Matcher m = p.matcher(guess.getText());
          if(m.matches())
          {
            return true;
          }
        }
      }
    }
    return ret;
  }
  
  public String[] getPatterns()
  {
    String[] patterns = CommandDictionary.get(this.getClass().getName());
    // Without a dictionary entry, the lazy group (.*?) matches any text, including empty, so such
    // a command matches every guess.
    return patterns == null ? new String[] {"(.*?)"} : patterns;
  }
  
  //Notifies the command listener if the command has patterns, then runs the command.
  public void prepareToRun()
  {
    // Only commands with a dictionary entry are reported to the listener; run happens either way.
    if (document.commandListener !=null && hasPatterns())
      recognized();
    run();
  }
  
  boolean hasPatterns()
  {
    return CommandDictionary.get(this.getClass().getName())!=null;
  }
  
  protected abstract void run();
  
  protected int sentenceCount()
  {
    return document.sentenceCount();
  }

  void publishFixedSentence(String result, int i)
  {
    document.fixSentence(result, i);
  }
  
  public Integer getLevenshteinDistance()
  {
    List<Integer> candidateDistances = new ArrayList<Integer>();
    List<Guess> guesses = document.lastSentenceGuesses();
    for (Guess guess : guesses)
    {
      for(String pattern:getPatterns())
      {
        // A guess equal to the raw pattern text scores 0 at once.
        if(pattern.equals(guess.getText()))
          return 0;
        Pattern p = Pattern.compile(pattern, java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
        Matcher m = p.matcher(guess.getText());
        if(m.matches())
        {
          // Group names are cut out of the pattern before comparing, so call (?<name>.*) becomes
          // call (?<>.*); the regex syntax that remains still counts toward the distance.
          String patternWithoutGroups = pattern;
          for(String groupName : p.groupNames())
            patternWithoutGroups = patternWithoutGroups.replace(groupName, "");
          int levenshtein = diffMatchPatch.diff_levenshtein(diffMatchPatch.diff_main(patternWithoutGroups,guess.getText()));
          Log.d("diffMatchPatch","pattern:"+pattern+" guess:"+guess+" distance:"+levenshtein );
          candidateDistances.add(levenshtein);
        }
      }
    }
    //If there aren't any candidates, return null. Candidates with lowest dist first.
    if(candidateDistances.size()<1)
      return null;
    // Ascending sort puts the smallest distance over all guess and pattern pairs first; null means
    // no guess matched.
    Collections.sort(candidateDistances);
    return candidateDistances.get(0);
  }
  
  @Override
  public String toString()
  {
    // Each call recomputes the distance, so logging a command compiles and runs its patterns
    // again.
    return getClass().getSimpleName() + " | distance: " +getLevenshteinDistance();
  }

  protected void recognized()
  {
    document.commandListener.onCommandRecognized(this);
    Log.d("command_recognized:", toString());
  }
}
