package unnamed;

/**
 * One question of a FAQ group (QuestionGroup.questions): its title and the address of its answer
 * page, with the title of its group.
 */
public final class FaqEntry {
    public String groupTitle;
    public String questionTitle;
    public String answerUrl;
}
