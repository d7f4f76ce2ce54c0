/*
 * Converts the text fields of entity objects in place by passing each value through
 * UserHelper.unicode2UTF and writing the result back through the matching setter. Each overload
 * handles one entity type and does nothing when given null. UserInfo gets its username and sign
 * converted, while ChatEntity, DynamicInfo and ReplyInfoEntity get username and content.
 */
package cn.tornenia.db.dbcommon;

import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 
 * @description:数据辅助类
 */
public class DBConvertCodeUtil {
    /**
     * The private constructor means the class is used only through its static methods.
     */
    private DBConvertCodeUtil(){

    }

    public static void convertCodeEntity(UserInfo userInfo) {
        if (userInfo != null) {
            userInfo.setUsername(UserHelper.unicode2UTF(userInfo.getUsername()));
            userInfo.setSign(UserHelper.unicode2UTF(userInfo.getSign()));
        } 
    }
    public static void convertCodeEntity(ChatEntity chatEntity) {
        if(chatEntity != null){
            chatEntity.setUsername(UserHelper.unicode2UTF(chatEntity.getUsername()));
            chatEntity.setContent(UserHelper.unicode2UTF(chatEntity.getContent()));
        }
    }
    public static void convertCodeEntity(DynamicInfo dynamicInfo) {
        if(dynamicInfo != null){
            dynamicInfo.setUsername(UserHelper.unicode2UTF(dynamicInfo.getUsername()));
            dynamicInfo.setContent(UserHelper.unicode2UTF(dynamicInfo.getContent()));
        }
    }
    public static void convertCodeEntity(ReplyInfoEntity replyInfo) {
        if(replyInfo != null){
            replyInfo.setUsername(UserHelper.unicode2UTF(replyInfo.getUsername()));
            replyInfo.setContent(UserHelper.unicode2UTF(replyInfo.getContent()));
        } 
    }
}
