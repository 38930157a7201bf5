/*
 * Maps each voice command class, by its fully qualified name, to the spoken phrases that trigger
 * it. Simple commands get literal phrases in English, Hebrew and Russian. Parameterized commands
 * get regular expressions, and their named groups become the command's parameters. get rebuilds
 * the whole map on each call and looks up one key. Callers pass a command class's getName() and
 * receive its array, or null for a name that was never added.
 */
package rl.ai.sdk.commands.abstracts;

import java.util.HashMap;

import rl.ai.sdk.commands.parameterized.DeleteSpecificWord;
import rl.ai.sdk.commands.parameterized.PutAfter;
import rl.ai.sdk.commands.parameterized.PutCommaAfter;
import rl.ai.sdk.commands.parameterized.Replace;
import rl.ai.sdk.commands.simple.DeleteFirstSentence;
import rl.ai.sdk.commands.simple.DeleteForthSentence;
import rl.ai.sdk.commands.simple.DeleteLastSentence;
import rl.ai.sdk.commands.simple.DeleteSecondSentence;
import rl.ai.sdk.commands.simple.DeleteThirdSentence;
import rl.ai.sdk.commands.simple.DeleteTrice;
import rl.ai.sdk.commands.simple.DeleteTwice;
import rl.ai.sdk.commands.simple.KeepLastPart;
import rl.ai.sdk.commands.simple.Restart;
import rl.ai.sdk.commands.simple.Undo;

public class CommandDictionary {
  /**
   * Returns null when callingCommand is not one of the class names put below. Because the map is
   * rebuilt per call, each caller gets its own array.
   */
  public static String[] get(String callingCommand) {
    return getCommandMap().get(callingCommand);
  }

  private static HashMap<String, String[]> getCommandMap() {
    HashMap<String, String[]> commands = new HashMap<>();

    // These are plain phrases, not regexes. Some, such as delete that, also fit the
    // DeleteSpecificWord pattern (.*)delete (?<STRING_TO_DELETE>.*), so one utterance can fit two
    // commands.
    commands.put(DeleteLastSentence.class.getName(), new String[]{
        "delete", "backspace", "back space", "erase", "erase that", "delete that", "delete last sentence", "delete the last sentence", "erase last sentence", "delete last part", "delete the last part", "erase last part",
        "למחוק", "מחק", "תמחוק", "удалить", "удалите", "удали", "удалить последнюю фразу", "удалить последнее предложение", "стереть", "сотри", "сотрите", "стереть последнюю фразу", "стереть последнее предложение"
    });
    commands.put(DeleteFirstSentence.class.getName(), new String[]{
        "delete first sentence", "delete the first sentence", "delete beginning", "delete the beginning", "delete first part", "delete the first part", "delete beginning", "delete the beginning",
        "למחוק משפט הראשון", "מחק משפט ראשון", "תמחוק משפט הראשון", "стереть первую фразу", "стереть первое предложение", "стереть начало", "сотри первую фразу", "сотри первое предложение", "сотри начало", "удалить первую фразу", "удалить первое предложение", "удалить начало", "удали первую фразу", "удали первое предложение", "удали начало"
    });
    commands.put(DeleteSecondSentence.class.getName(), new String[]{
        "delete second part", "delete the second part", "delete second sentence", "delete the second sentence"
    });
    commands.put(DeleteThirdSentence.class.getName(), new String[]{
        "delete third part", "delete the third part", "delete third sentence", "delete the third sentence"
    });
    commands.put(DeleteForthSentence.class.getName(), new String[]{
        "delete forth sentence", "delete the forth sentence", "delete forth part", "delete the forth part"
    });
    commands.put(KeepLastPart.class.getName(), new String[]{
        "keep last part", "keep the last part"
    });

    commands.put(Replace.class.getName(), new String[]{
            "(.*)replace (?<STRING_TO_REPLACE>.*) with (?<STRING_REPLACEMENT>.*)",
            "(.*)replace(?<STRING_TO_REPLACE>.*) with(?<STRING_REPLACEMENT>.*)",
            "(.*)change(?<STRING_TO_REPLACE>.*) to(?<STRING_REPLACEMENT>.*)",
            "(.*)I said(?<STRING_REPLACEMENT>.*) not(?<STRING_TO_REPLACE>.*)",

            "(.*)תחליף (?<STRING_TO_REPLACE>.*) ב (?<STRING_REPLACEMENT>.*)",
            "(.*)החלף (?<STRING_TO_REPLACE>.*)ב (?<STRING_REPLACEMENT>.*)",
            "(.*)להחליף (?<STRING_TO_REPLACE>.*) ב (?<STRING_REPLACEMENT>.*)",
            "(.*)החלפת המילה (?<STRING_TO_REPLACE>.*) במילה (?<STRING_REPLACEMENT>.*)",

            "(.*)заменить (?<STRING_TO_REPLACE>.*) на (?<STRING_REPLACEMENT>.*)",
            "(.*)замени (?<STRING_TO_REPLACE>.*) на (?<STRING_REPLACEMENT>.*)",
            "(.*)изменить (?<STRING_TO_REPLACE>.*) на (?<STRING_REPLACEMENT>.*)",
            "(.*)измени (?<STRING_TO_REPLACE>.*) на (?<STRING_REPLACEMENT>.*)",
            "(.*)поменять (?<STRING_TO_REPLACE>.*) на (?<STRING_REPLACEMENT>.*)",
            "(.*)поменяй (?<STRING_TO_REPLACE>.*) на (?<STRING_REPLACEMENT>.*)",

    });
          // Entries like delete all also fit the DeleteSpecificWord pattern, which would capture
          // all.
          commands.put(Restart.class.getName(), new String[]{
            "restart", "delete all", "start over", "erase everything", "delete everything", "clear", "clear all",

            "למחוק הכול", "מחק הכול", "תמחוק הכול",
            "התחל מחדש", "להתחיל מחדש", "תתחיל מחדש",

            "стереть все", "сотри все", "удалить все", "удали все",
            "начать заново", "начать сначала", "начни заново", "начни сначала",
    });

    // The leading (.*) is greedy, so a match anchors on the last keyword in the guess. The
    // captured value keeps any space after the keyword: "(.*)delete the(?<STRING_TO_DELETE> .*)" on
    // "delete the cat" gives " cat".
    commands.put(DeleteSpecificWord.class.getName(), new String[]{
            "(.*)delete the(?<STRING_TO_DELETE> .*)",
            "(.*)delete (?<STRING_TO_DELETE>.*)",
            "(.*)delete the word (?<STRING_TO_DELETE>.*)",
            "(.*)take out (?<STRING_TO_DELETE>.*)",
            "(.*)erase (?<STRING_TO_DELETE>.*)",


            "(.*)למחוק (?<STRING_TO_DELETE>.*)",
            "(.*)מחק (?<STRING_TO_DELETE>.*)",
            "(.*)תמחוק (?<STRING_TO_DELETE>.*)",

            "(.*)удалить (?<STRING_TO_DELETE>.*)",
            "(.*)стереть (?<STRING_TO_DELETE>.*)",
            "(.*)удали (?<STRING_TO_DELETE>.*)",
            "(.*)сотри (?<STRING_TO_DELETE>.*)",
    });

    commands.put(Undo.class.getName(), new String[]{
            "undo", "cancel", "go back", "undo last action",
            "ביטול", "תבטל", "בטל", "לבטל",
            "отменить", "отмени", "назад",
    });

    // On delete delete, the DeleteSpecificWord pattern (.*)delete (?<STRING_TO_DELETE>.*) also
    // matches, capturing the second delete.
    commands.put(DeleteTwice.class.getName(), new String[]{
            "delete twice", "delete delete", "delete two last sentences","delete two last parts"
    });

    commands.put(DeleteTrice.class.getName(), new String[]{
            "delete trice", "delete delete delete", "delete three last sentences", "delete three last parts"
    });


    // The first three patterns need some text between the verb and comma, since " comma" must
    // follow a space. On insert a comma after hello, the unnamed middle group takes a and
    // WORD_ANCHOR takes hello. Insert comma after hello fits none of these, but it does fit
    // PutAfter with WORD_TO_INSERT comma.
    commands.put(PutCommaAfter.class.getName(), new String[]{
            "(.*)insert (.*) comma after (?<WORD_ANCHOR>.*)", "(.*)add (.*) comma after (?<WORD_ANCHOR>.*)", "(.*)put (.*) comma after (?<WORD_ANCHOR>.*)",
            "(.*)insert, after (?<WORD_ANCHOR>.*)", "(.*)add, comma after (?<WORD_ANCHOR>.*)","(.*)put, after (?<WORD_ANCHOR>.*)"
    });

    // On put hello after world, WORD_TO_INSERT is hello and WORD_ANCHOR is world.
    commands.put(PutAfter.class.getName(), new String[]{
            "(.*)insert (?<WORD_TO_INSERT>.*) after (?<WORD_ANCHOR>.*)", "(.*)add (?<WORD_TO_INSERT>.*) after (?<WORD_ANCHOR>.*)", "(.*)put (?<WORD_TO_INSERT>.*) after (?<WORD_ANCHOR>.*)"
    });

    return commands;
  }
}
