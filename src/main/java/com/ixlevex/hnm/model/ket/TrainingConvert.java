/*
 * Builds multiple-choice quiz models from training data. Each sentence or explanation becomes one
 * question whose correct answer is its word. Up to three distractors are drawn at random from the
 * data's word map. Both methods shuffle the answers, mark the correct one only by is_answer, set
 * answer_once on the quick check, and copy a base URL into the model. The input's sentences and
 * words must be non-null, or the loops throw.
 */
package com.ixlevex.hnm.model.ket;

import com.ixlevex.hnm.model.question.QuizAnswer;
import com.ixlevex.hnm.model.question.QuizQuestion;
import com.ixlevex.hnm.model.question.QuizQuestionEntry;
import com.ixlevex.hnm.model.question.QuizQuestionModel;
import com.ixlevex.hnm.model.question.QuizQuickCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrainingConvert {
    /**
     * Question text is the explanation, so the user picks the word that the explanation describes.
     * The base URL comes from explain_base_url.
     */
    public static QuizQuestionModel dataFromExplain(TrainingQuizExplainData data) {
        QuizQuestionModel quizQuestionModel = new QuizQuestionModel();
        List<QuizQuestionEntry> questions = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // The keys are copied into a local list, so shuffling reorders only this list and never
        // the map.
        keys.addAll(data.getWords().keySet());

        for(TrainingExplain sentence:data.getSentences()) {
            QuizQuestionEntry question = new QuizQuestionEntry();
            QuizQuestion quizQuestion = new QuizQuestion();
            quizQuestion.setWord(sentence.getWord());
            quizQuestion.setWordId(sentence.getWord_id());
            quizQuestion.setText(sentence.getWord_explain());
            quizQuestion.setSound(sentence.getSound());
            question.setQuestion(quizQuestion);
            List<QuizAnswer> answers = new ArrayList<>();
            QuizAnswer answer = new QuizAnswer();
            answer.setIs_answer(true);
            answer.setText(sentence.getWord());
            answers.add(answer);

            // pick up to three other words as wrong choices
            Collections.shuffle(keys);
            // Keys are shuffled anew for every question, so distractors differ between questions.
            // If the map has only the correct word and two others, the question gets three
            // choices.
            for(String key:keys) {
                TrainingWord word = data.getWords().get(key);
                // The match ignores case, so "Cat" is never a distractor for "cat". Any other text
                // is accepted.
                if (word.getWord().equalsIgnoreCase(sentence.getWord()))
                    continue;

                QuizAnswer wrongAnswer = new QuizAnswer();
                wrongAnswer.setIs_answer(false);
                wrongAnswer.setText(word.getWord());
                answers.add(wrongAnswer);
                // Stops after three distractors because the correct answer already fills one of
                // the four slots.
                if (answers.size()>=4)
                    break;
            }
            // The answers are shuffled after they are filled, so the correct one is not always
            // first.
            Collections.shuffle(answers);
            question.setAnswers(answers);
            questions.add(question);
        }
        QuizQuickCheck quizQuickCheck = new QuizQuickCheck();
        quizQuickCheck.setAnswer_once(true);
        quizQuestionModel.setQuick_check(quizQuickCheck);
        quizQuestionModel.setBaseUrl(data.getExplain_base_url());
        quizQuestionModel.setQuestions(questions);
        return quizQuestionModel;
    }

    /**
     * Sentence variant: the target word in the sentence is replaced by "___" and becomes the
     * question text. A sentence that lacks the word keeps its text.
     */
    public static QuizQuestionModel dataFromSentence(TrainingQuizSentenceData data) {
        QuizQuestionModel quizQuestionModel = new QuizQuestionModel();
        List<QuizQuestionEntry> questions = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        keys.addAll(data.getWords().keySet());

        // Each sentence gets one question; an empty sentence list yields a model with no
        // questions.
        for(TrainingSentence sentence:data.getSentences()) {
            QuizQuestionEntry question = new QuizQuestionEntry();
            QuizQuestion quizQuestion = new QuizQuestion();
            quizQuestion.setWord(sentence.getWord());
            quizQuestion.setWordId(sentence.getWord_id());
            quizQuestion.setSound(sentence.getSound());
            String text = sentence.getSentence();
            // Tries the widest match first. In "The cat sat." the word "cat" matches " cat " and
            // becomes "The ___ sat.". replace changes every occurrence of the match, not only the
            // first.
            String word = " "+sentence.getWord() + " ";
            String wordD = " "+sentence.getWord();
            String wordU = sentence.getWord() + " ";
            if (text.contains(word)) {
                text = text.replace(word, " ___ ");
            } else {
                if (text.contains(wordD)) {
                    text = text.replace(wordD, " ___");
                } else if (text.contains(wordU)) {
                    text = text.replace(wordU, "___ ");
                } else if (text.toLowerCase().contains(sentence.getWord().toLowerCase())) {
                    // blank out the first case-insensitive occurrence
                    int ipos = text.toLowerCase().indexOf(sentence.getWord().toLowerCase());
                    String newtext = "";
                    // When ipos is 0, nothing precedes the blank. With "Cats run" and word "cat",
                    // ipos is 0, then 3 after the skip, giving "___s run".
                    if (ipos>0) {
                        newtext+=text.substring(0,ipos);
                    }
                    newtext+="___";
                    ipos+=sentence.getWord().length();
                    // The tail is appended only if the word does not end the text. Only this first
                    // match is blanked.
                    if (ipos<text.length()) {
                        newtext+=text.substring(ipos);
                    }
                    text = newtext;
                }
            }
            quizQuestion.setText(text);
            question.setQuestion(quizQuestion);
            List<QuizAnswer> answers = new ArrayList<>();
            QuizAnswer answer = new QuizAnswer();
            answer.setIs_answer(true);
            answer.setText(sentence.getWord());
            answers.add(answer);

            Collections.shuffle(keys);
            for(String key:keys) {
                TrainingWord otherWord = data.getWords().get(key);
                // Distractors are chosen as in dataFromExplain: case-insensitive exclusion of the
                // correct word and at most three picks.
                if (otherWord.getWord().equalsIgnoreCase(sentence.getWord()))
                    continue;

                QuizAnswer wrongAnswer = new QuizAnswer();
                wrongAnswer.setIs_answer(false);
                wrongAnswer.setText(otherWord.getWord());
                answers.add(wrongAnswer);
                if (answers.size()>=4)
                    break;
            }
            Collections.shuffle(answers);
            question.setAnswers(answers);
            questions.add(question);
        }
        QuizQuickCheck quizQuickCheck = new QuizQuickCheck();
        quizQuickCheck.setAnswer_once(true);
        quizQuestionModel.setQuick_check(quizQuickCheck);
        // Reads the input's sentence_base_url field directly rather than through a getter.
        quizQuestionModel.setBaseUrl(data.sentence_base_url);
        quizQuestionModel.setQuestions(questions);
        return quizQuestionModel;
    }
}
