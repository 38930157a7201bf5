/*
 * Turns speech recognition results into an editable dictated document and runs voice editing
 * commands on it. ListeningFragment drives recognition, and each final result arrives in
 * onSpeechResultsWithScores. There it becomes a Sentence of scored guesses pushed onto the shared
 * Document. Every matching command then gets a chance to run before the edit box is redrawn from
 * the Document. Partial results are shown as a provisional tail. Typing is not tracked live: a tap
 * sets a flag, and the box's text replaces the Document at the next speech event, with an undo
 * snapshot taken before each change.
 */
package rl.ai.sdk.speech;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rl.ai.sdk.R;
import rl.ai.sdk.commands.abstracts.Command;
import rl.ai.sdk.commands.abstracts.CommandComparator;
import rl.ai.sdk.commands.abstracts.CommandListener;
import rl.ai.sdk.commands.parameterized.DeleteSpecificWord;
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
import rl.ai.sdk.commands.wordless.RepeatYourself;
import rl.ai.sdk.commands.wordless.RepeatYourselfLevenshtein;
import rl.ai.sdk.model.Document;
import rl.ai.sdk.model.Guess;
import rl.ai.sdk.model.Sentence;
import rl.ai.sdk.visualizer.VoiceLevelAnimation;

public class DictationFragment extends ListeningFragment {

    private EditText dictationEditText;
    private ImageButton micToggleButton;
    private List<Command> externalCommands;
    private VoiceLevelAnimation voiceLevelAnimation;
    private ViewGroup animationHolder;
    /**
     * Set when the edit box is tapped and cleared once its text has been copied into the document;
     * while it is true, the screen may hold text the document does not.
     */
    private boolean keyboardOverwritesDocument=false;
    /**
     * Built with this fragment at construction, before any view exists, and handed to every
     * command through initialize.
     */
    Document document = new Document(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be assigned before the superclass call, because that call runs the overriding
        // initView, which looks its views up in this inflated layout instead of building the
        // default one.
        this.root = (RelativeLayout) inflater.inflate(R.layout.dictation_view, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        animationHolder = (ViewGroup) root.findViewById(R.id.animation_holder);
        voiceLevelAnimation = new VoiceLevelAnimation(this);
        animationHolder.setBackground(voiceLevelAnimation);
        voiceLevelAnimation.startAnimating();
        setHelpDialog();
        return root;
    }

    private void setHelpDialog() {
        root.findViewById(R.id.dictation_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.dictation_help_title));
                builder.setMessage(Html.fromHtml(getActivity().getResources().getString(R.string.commands_help)));
                builder.create().show();
            }
        });
    }

    /**
     * Collects the first pattern of each active command, so getPatterns must return at least one
     * entry per command or the indexing fails.
     */
    private CharSequence[] getCommandExamples(){
        List<String> commandExamples = new ArrayList<>();
        for(Command command:this.getActiveCommands()){
            commandExamples.add(command.getPatterns()[0]);
        }
        return commandExamples.toArray(new CharSequence[commandExamples.size()]);
    }

    @Override
    void initView() {
        speechTextView = (TextView) root.findViewById(R.id.speech_text_view);
        micToggleButton = (ImageButton) root.findViewById(R.id.mic_toggle_button);
        micToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenToggle();
            }
        });
        dictationEditText = (EditText)root.findViewById(R.id.dictation_text);
        // A tap on the text stops listening and marks the typed text to be taken into the document
        // later; see overwriteDocumentFromKeyboard.
        dictationEditText.setOnClickListener(new OnManualEditListener(this));
    }
    @Override
    public void onSpeechResultsWithScores(ArrayList<String> resultsRecognition, float[] confidenceScores) {
        // Exactly one undo snapshot is taken per final result: overwriteDocumentFromKeyboard takes
        // it when a keyboard edit is pending, otherwise cloneToUndoStack does. The partial tail is
        // dropped first so it is not kept beside the final sentence.
        document.resetPartialSpeechResult();
        if(keyboardOverwritesDocument)
            overwriteDocumentFromKeyboard();
        else
            document.cloneToUndoStack();
        List<Guess> speechGuesses = new ArrayList<>();
        // Pairs the i-th transcript with the i-th score, so confidenceScores must hold at least as
        // many entries as resultsRecognition.
        for(int i = 0; i < resultsRecognition.size(); i++){
            speechGuesses.add(new Guess().setText(resultsRecognition.get(i)).setConfidence(
                    confidenceScores[i]));
        }
        document.pushSentence(new Sentence(speechGuesses, document));
        // Commands run after the sentence is pushed, so they see the new words as part of the
        // document.
        runCommands();
        refreshTextFromDocumentObject();
        voiceLevelAnimation.startAnimating();
    }

    @Override
    public void onPartialSpeechResults(List<String> speechResults) {
        super.onPartialSpeechResults(speechResults);
        // A pending keyboard edit is applied before the partial tail is set, so the tail is shown
        // after the typed text rather than after the old dictation.
        overwriteDocumentFromKeyboard();
        document.setLastPartialSpeechResult(speechResults.get(0));
        refreshTextFromDocumentObject();
    }


    /**
     * Builds fresh instances of the 15 built-in commands on each call, so state set by initialize
     * does not carry over between results. External commands are appended after them and are the
     * same instances every time.
     */
    List<Command> getActiveCommands() {
        List<Command> commandList = new ArrayList<>();
        commandList.addAll(Arrays.asList(
                new DeleteSpecificWord(), new Restart(), new RepeatYourself(),
                new DeleteLastSentence(), new DeleteFirstSentence(),
                new DeleteSecondSentence(), new DeleteThirdSentence(), new DeleteForthSentence(),
                new DeleteTwice(), new DeleteTrice(), new KeepLastPart(), new Replace(),
                new PutCommaAfter(), new RepeatYourselfLevenshtein(), new Undo()
        ));
        if (externalCommands != null)
            commandList.addAll(externalCommands);

        return commandList;
    }

    private void runCommands() {
        // The first pass binds each command to the document and keeps those that match. After
        // sorting with CommandComparator, matchesPattern is asked again just before each
        // prepareToRun, so a command runs only if it still matches when its turn comes, after
        // earlier ones have run.
        List<Command> matchingCommands = new ArrayList<>();
        for (Command command : this.getActiveCommands()) {
            command.initialize(document);
            if (command.matchesPattern())
                matchingCommands.add(command);
        }
        Collections.sort(matchingCommands, new CommandComparator());
        for (Command command : matchingCommands) {
            if (command.matchesPattern())
                command.prepareToRun();
        }
    }

    public void setCommandListener(CommandListener commandListener) {
        this.document.commandListener = commandListener;
    }

    public void clearDictation() {
        // Snapshot before clearing so the cleared text stays on the undo stack.
        document.cloneToUndoStack();
        document.clear();
        refreshTextFromDocumentObject();
    }

    public int getSentenceCount() {
        return document.sentenceCount();
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public void onPause() {
        // ListeningFragment.onPause stops listening again; the second stop does not restore the
        // volume twice, because lowerVolume acts only on a change of state.
        listen(false);
        super.onPause();
    }

    @Override
    public void onListenChanged(boolean listen) {
        super.onListenChanged(listen);
        if (!listen) {
            // Hides the voice animation and shows the idle status and mic icon; the listening
            // branch brings both back.
            animationHolder.setVisibility(View.GONE);
            speechTextView.setText("off");
            speechTextView.setTextColor(0xff0097a7);
            dictationEditText.setHint("tap mic to speak\nor tap here");
            micToggleButton.setImageDrawable(context.getResources().getDrawable(R.drawable.mic_off));
        } else {
            animationHolder.setVisibility(View.VISIBLE);
            speechTextView.setText("listening...");
            speechTextView.setTextColor(0xff00bcd4);
            dictationEditText.setHint("say message\nor tap here");
            micToggleButton.setImageDrawable(context.getResources().getDrawable(R.drawable.microphone));
        }
    }

    public EditText getDictationEditText(){
        return dictationEditText;
    }

    public void refreshTextFromDocumentObject() {
        // Rebuilds the whole box from the document and moves the cursor to the end, so any typing
        // not yet copied into the document is replaced.
        dictationEditText.setText(document.getDictatedSpannableStringBuilder());
        int totalLength = dictationEditText.getText().length();
        dictationEditText.setSelection(totalLength);
    }

    public void refreshSentenceButtons() {
        // Each call adds another view to root; nothing here removes earlier ones.
        root.addView(document.getSentenceButtons(getActivity()));
    }

    private void overwriteDocumentFromKeyboard(){
        // Acts once per tap: the flag is cleared before the copy, so later speech events leave the
        // document alone until the next tap.
        if(keyboardOverwritesDocument) {
            keyboardOverwritesDocument = false;
            document.cloneToUndoStack();
            document.overwrite(dictationEditText.getText().toString());
        }
    }

    public void keyboardOverwritesDocument(){
        this.keyboardOverwritesDocument=true;
    }

    public void addExternalCommand(Command command){
        // The list is created on first use and keeps insertion order; adding the same command
        // twice makes it run twice.
        if(externalCommands==null)
            externalCommands = new ArrayList<>();
        externalCommands.add(command);
    }

}
