/*
 * Maps integer result codes to fixed Chinese message strings through one static lookup table. The
 * static initializer fills the table once, when the class is first initialized, so it is complete
 * before any call to getMessage, which only reads it. Codes -1 and 0 are put first, then a few
 * three-digit codes, then six-digit codes grouped in blocks by their hundreds, such as 1014xx and
 * 1011xx. The table finds entries by key, so the order in which they are written has no effect.
 */
package com.evdavan.sdk.api;

import android.util.SparseArray;

/**
 * Holds only static members and no per-instance state, so callers use the class itself.
 */
public final class ErrorMessages {

    /**
     * This shared table is publicly writable and read by getMessage, so any entry another caller
     * adds, replaces or removes changes what getMessage returns for that code.
     */
    public static SparseArray<String> messages;

    static {
        // The 50 is only a starting capacity; SparseArray grows its key and value arrays as the
        // puts below exceed it, so the table can hold more than 50 entries.
        messages = new SparseArray<String>(50);
        // SparseArray keeps its keys sorted, so the put order here does not affect lookups, and a
        // negative key like -1 is stored like any other int.
        messages.put(-1, "失败");
        messages.put(0, "成功");
        messages.put(111, "数据库链接错误");
        messages.put(121, "接口文件不存在");
        messages.put(131, "Sign验证错误");
        messages.put(122, "接口参数输入错误");
        messages.put(123, "接口不存在");
        messages.put(124, "Token验证失败");
        // Many blocks reuse the same texts for their xx01, xx02 and xx03 codes, so a caller that
        // must tell blocks apart has to keep the code, not just the message.
        messages.put(100101, "未知错误");
        messages.put(100102, "未定义操作");
        messages.put(100112, "Uid不存在");
        messages.put(100114, "Token错误");
        messages.put(100115, "Sign验证无效");
        messages.put(100123, "账号处于未激活状态");
        messages.put(101501, "未知错误");
        messages.put(101502, "未定义操作");
        messages.put(101503, "未登录");
        messages.put(101511, "参数错误");
        messages.put(101401, "未知错误");
        messages.put(101402, "未定义操作");
        messages.put(101403, "未登录");
        messages.put(101412, "空间未找到");
        messages.put(101421, "操作有误");
        messages.put(101423, "间隔过短");
        messages.put(101424, "无权限发消息");
        messages.put(101425, "空间已锁定");
        messages.put(101411, "无权限向目标用户发消息(用户设置)");
        messages.put(101426, "不能发送空消息");
        messages.put(101427, "该用户只接受好友的短消息");
        messages.put(101428, "用户不存在或已冻结");
        messages.put(101429, "不能发给自己");
        messages.put(101430, "收件人为空，或对方屏蔽了你");
        messages.put(101431, "你超出24小时内发送短消息的上限");
        messages.put(101432, "发送失败，您当前超出24小时内两人会话的上限");
        messages.put(101433, "抱歉您不能给非好友批量发送短消息");
        messages.put(101434, "抱歉您目前还不能使用发送短消息功能");
        messages.put(101435, "您超出24小时内群疗会话的上限");
        messages.put(101436, "对方屏蔽了你的短消息");
        messages.put(101437, "超过了群聊人数的上限");
        messages.put(101438, "抱歉，您不能给自己发短消息");
        messages.put(101439, "发起群聊人数不能小于两人");
        messages.put(101440, "该会话不存在");
        messages.put(101441, "抱歉，您没有权限操作");
        messages.put(101442, "这不是群聊消息");
        messages.put(101443, "这不是私人消息");
        messages.put(101444, "数据有误");
        messages.put(100201, "未知错误");
        messages.put(100202, "未定义操作");
        messages.put(100203, "未登录");
        messages.put(100301, "未知错误");
        messages.put(100302, "未定义操作");
        messages.put(100303, "未登录");
        messages.put(100311, "指定版块不存在");
        messages.put(100401, "未知错误");
        messages.put(100402, "未定义操作");
        messages.put(100403, "未登录");
        messages.put(100406, "没有权限访问帖子所在版块");
        messages.put(100411, "主题不存在或正在被审核");
        messages.put(100417, "您在本版没有权限进行操作");
        messages.put(100418, "权限不足，无法查看帖子");
        messages.put(100419, "帖子已经看完了");
        messages.put(100501, "未知错误");
        messages.put(100502, "未定义操作");
        messages.put(100503, "未登录");
        messages.put(100511, "指定的收藏不存在");
        messages.put(100512, "指定的信息无法收藏");
        messages.put(100513, "请勿重复收藏");
        messages.put(100901, "未知错误");
        messages.put(100902, "未定义操作");
        messages.put(100903, "未登录");
        messages.put(101001, "未知错误");
        messages.put(101002, "未定义操作");
        messages.put(101003, "未登录");
        messages.put(101011, "上传错误");
        messages.put(101013, "内部服务器错误");
        messages.put(101014, "附件未上传到服务器");
        messages.put(101015, "用户组限制无法上传那么大的文件");
        messages.put(101016, "不支持此类扩展名");
        messages.put(101017, "文件类型限制无法上传那么大的文件");
        messages.put(101018, "每日上传数量限制");
        messages.put(101019, "请选择图片文件");
        messages.put(101020, "附件文件无法保存");
        messages.put(101021, "没有合法的文件被上传");
        messages.put(101022, "非法操作");
        messages.put(101023, "今日无法再上传那么大的文件");
        messages.put(101201, "未知错误");
        messages.put(101202, "未定义操作");
        messages.put(101203, "未登录");
        messages.put(101218, "本版禁止发帖");
        messages.put(101225, "处于审核期，无法发帖");
        messages.put(101226, "无权使用[hide]代码");
        messages.put(101229, "超过限制回帖次数");
        messages.put(101231, "无权回帖");
        messages.put(101232, "本版只有特定用户组可以发帖");
        messages.put(101234, "提交有误");
        messages.put(101235, "没有匹配的帖子");
        messages.put(101237, "回复时间过短");
        messages.put(101238, "达到每小时发帖上限");
        messages.put(101239, "回帖内容不能为空");
        messages.put(101240, "积分不足");
        messages.put(101242, "引用了禁止引用的内容");
        messages.put(101243, "目标帖子不是主题");
        messages.put(101245, "回复需审核");
        messages.put(101250, "超出回复次数");
        messages.put(101260, "抱歉，您填写的内容包含不良信息而无法提交");
        messages.put(101101, "未知错误");
        messages.put(101102, "未定义操作");
        messages.put(101103, "未登录");
        messages.put(101118, "本版禁止发帖");
        messages.put(101125, "处于审核期，无法发帖");
        messages.put(101126, "无权使用[hide]代码");
        messages.put(101129, "无权访问该论坛，或不存在");
        messages.put(101132, "无权发帖");
        messages.put(101133, "本版只有特定用户组可以发帖");
        messages.put(101134, "标题或内容为空");
        messages.put(101135, "发帖间隔过短");
        messages.put(101136, "发帖类型为空");
        messages.put(101137, "发帖类型为空");
        messages.put(101153, "超过用户组每小时发帖数量限制");
        messages.put(101160, "抱歉，您填写的内容包含不良信息而无法提交");
        messages.put(101161, "发帖成功，但需要审核");
        messages.put(101162, "标题过长");
        messages.put(101301, "未知错误");
        messages.put(101302, "未定义操作");
        messages.put(101303, "未登录");
        messages.put(101311, "搜索已关闭");
        messages.put(101313, "搜索不存在或已过期");
        messages.put(101314, "搜索间隔过短");
        messages.put(101315, "未指定搜索范围");
        messages.put(101316, "同时搜索次数过多");
        messages.put(100801, "未知错误");
        messages.put(100802, "未定义操作");
        messages.put(100803, "未登录");
        messages.put(100601, "未知错误");
        messages.put(100602, "未定义操作");
        messages.put(100603, "您需要登录");
        messages.put(100611, "指定的空间不存在");
        messages.put(100612, "指定的空间已锁定");
        messages.put(100701, "未知错误");
        messages.put(100702, "未定义操作");
        messages.put(100703, "未登录");
        // Putting a key that is already present replaces its value. For a code put twice, as with
        // 101501 to 101511 earlier, the string from this later put is the one stored.
        messages.put(101501, "未知错误");
        messages.put(101502, "未定义操作");
        messages.put(101503, "未登录");
        messages.put(101511, "参数错误");
    }

    /**
     * Returns the text for code, or null when the table has no entry. For example, 101423 yields
     * the string put for that key above, while 101400 has no key and gives null, so callers should
     * check the result before displaying it.
     */
    public static String getMessage(int code) {
        // SparseArray.get finds the key by binary search over its sorted keys, so each lookup
        // takes time logarithmic in the number of entries.
        return messages.get(code);
    }
}
