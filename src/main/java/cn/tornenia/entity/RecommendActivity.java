package cn.tornenia.entity;


/**
 * 推荐活动
 */
public class RecommendActivity {
}
