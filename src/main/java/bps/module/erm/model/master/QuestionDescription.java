package bps.module.erm.model.master;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An applicant's answer to a Question as posted by the portal in JSON: the question id, the ids
 * of the chosen answers and an optional free text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionDescription {
    /**
     * Id of the Question this answers.
     */
    private Long id;
    /**
     * Ids of the chosen answers. May be null or empty when the question is answered by text alone.
     */
    private List<Long> answers;
    private String text;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Long> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Long> answers) {
        this.answers = answers;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
