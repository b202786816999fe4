#!/usr/bin/env python3
"""Stand-in for the app's question bank: builds the sample content database.

Writes postgraduate.sqlite (in a temporary directory) and packs it as the
single deflated entry of <repo>/src/main/assets/postgraduate.zip.

The content is a small, hand-written sample (not a real question bank).
The four text columns question.title, question.comment,
question_body.askTitle and question_body.options are encrypted the way
util/AesUtils.decryptAes expects: UTF-8 text padded with ASCII spaces to a
multiple of 16 bytes, AES-128/ECB/NoPadding with the key returned by
stubs/native-lib/native-lib.c, then standard Base64 (one line, no breaks).
question_body.answer is plain letters.

The output is deterministic: fixed content, no randomness, fixed zip entry
timestamp and attributes.  Rerunning gives a byte-identical zip as long as
the SQLite and zlib versions stay the same.

Usage:  python3 stubs/sample-db/gen_sample_db.py [--keep-sqlite PATH]
"""

import argparse
import base64
import os
import sqlite3
import sys
import tempfile
import zipfile
from collections import Counter, defaultdict

from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes

KEY = b"pg-sample-key-16"          # must match stubs/native-lib/native-lib.c
VERSION = "20170314"               # LoadingActivity re-extracts below this
USER_VERSION = 1                   # PostgraduateDatabaseHelper asks for version 1
ZIP_DATE = (2017, 3, 14, 0, 0, 0)  # fixed entry timestamp
DB_NAME = "postgraduate.sqlite"

SCHEMA = """
CREATE TABLE version (ver TEXT);
CREATE TABLE category (cateNo TEXT, prefix TEXT, name TEXT, type INTEGER);
CREATE TABLE question (id INTEGER PRIMARY KEY, cateNo TEXT, title TEXT, comment TEXT, type INTEGER, questionType TEXT, year TEXT, tag INTEGER DEFAULT 0);
CREATE TABLE question_body (id INTEGER PRIMARY KEY, questionId INTEGER, cateNo TEXT, askTitle TEXT, options TEXT, answer TEXT, year TEXT);
"""

LETTERS = "ABCDEFGH"
OPTION_SEP = "．"  # full-width full stop: "A．..." (the app shows the line as is)
YEARS = ["2012", "2013", "2014", "2015"]
# Tag bits follow the default exams of ExamDao.initDefaultExams: the codes
# 10/20/40/80 (bits 1,2,4,8) are titled "2014", 160..1280 (bits 16..128) "2015".
TAG_BITS_BY_YEAR = {"2014": [1, 2, 4, 8], "2015": [16, 32, 64, 128]}

# Body prompts of one-body questions whose stem is in question.title.  The page
# shows question.title above the bodies, and each body as
# "<year> askTitle" followed by its options, so repeating the stem would show
# it twice.
ASK_A1 = "（单选）请选出一个最佳答案。"
ASK_X = "（多选）请选出所有正确答案。"
B_TITLE = "（共用备选答案）"


# --------------------------------------------------------------------------
# Content
# --------------------------------------------------------------------------

def A1(stem, options, answer, comment):
    return dict(qt="A1", title=stem, bodies=[(ASK_A1, options, answer)], comment=comment)


def A2(case, ask, options, answer, comment):
    return dict(qt="A2", title=case, bodies=[(ask, options, answer)], comment=comment)


def B(context, options, asks, comment):
    return dict(qt="B", title=B_TITLE + context,
                bodies=[(ask, options, ans) for ask, ans in asks], comment=comment)


def X(stem, options, answer, comment):
    return dict(qt="X", title=stem, bodies=[(ASK_X, options, answer)], comment=comment)


ROOTS = [
    ("00201", "基础医学"),
    ("00202", "临床医学"),
    ("00203", "人文"),
]

# (subject cateNo, name, [(chapter cateNo, prefix, name, [questions...]), ...])
SUBJECTS = [
    ("0020101", "生理学", [
        ("002010101", "第一章", "细胞的基本功能", [
            A1("神经细胞静息电位的形成主要与哪种离子的跨膜移动有关？",
               ["K⁺外流", "Na⁺内流", "Ca²⁺内流", "Cl⁻内流", "Mg²⁺外流"], "A",
               "<p>静息时细胞膜主要对K⁺通透，K⁺外流形成静息电位。</p>"),
            A1("神经细胞动作电位去极化相的产生主要是由于",
               ["K⁺外流", "Na⁺内流", "Ca²⁺内流", "Cl⁻内流", "K⁺内流"], "B",
               "<p>去极化相由电压门控Na⁺通道开放、Na⁺快速内流形成。</p>"),
            A1("葡萄糖进入红细胞的跨膜转运方式是",
               ["单纯扩散", "经通道的易化扩散", "经载体的易化扩散", "原发性主动转运", "入胞作用"], "C",
               "<p>葡萄糖借GLUT载体顺浓度梯度进入红细胞，属经载体的易化扩散。</p>"),
            A2("男性，30岁，误服有机磷农药后出现肌肉震颤。",
               "其骨骼肌震颤主要是由于",
               ["接头前膜ACh释放减少", "胆碱酯酶活性被抑制", "终板膜受体被阻断", "接头前膜Ca²⁺内流减少", "肌膜Na⁺通道失活"], "B",
               "<p>有机磷抑制胆碱酯酶，ACh在接头间隙蓄积，引起肌肉震颤。</p>"),
            B("物质跨膜转运的方式",
              ["单纯扩散", "经通道的易化扩散", "经载体的易化扩散", "原发性主动转运", "继发性主动转运"],
              [("O₂和CO₂通过细胞膜的方式是", "A"),
               ("钠泵转运Na⁺和K⁺的方式是", "D"),
               ("小肠上皮细胞从肠腔吸收葡萄糖的方式是", "E")],
              "<p>气体为单纯扩散；钠泵直接分解ATP，属原发性主动转运；肠上皮吸收葡萄糖依赖Na⁺梯度，属继发性主动转运。</p>"),
            X("下列关于钠泵的叙述，正确的有",
              ["每分解1分子ATP泵出3个Na⁺", "每分解1分子ATP泵入2个K⁺", "属于继发性主动转运", "可被哇巴因抑制"], "ABD",
              "<p>钠泵直接耗能，属原发性主动转运，可被哇巴因特异性抑制。</p>"),
        ]),
        ("002010102", "第二章", "血液循环", [
            A1("心室肌细胞动作电位平台期形成的主要离子基础是",
               ["Na⁺内流和K⁺外流", "Ca²⁺内流和K⁺外流", "Cl⁻内流", "Na⁺内流和Cl⁻内流", "K⁺内流"], "B",
               "<p>平台期为L型钙通道Ca²⁺内流与K⁺外流处于平衡。</p>"),
            A1("正常心脏的起搏点是",
               ["窦房结", "心房肌", "房室交界", "浦肯野纤维", "心室肌"], "A",
               "<p>窦房结自律性最高，是正常起搏点。</p>"),
            A2("女性，25岁，急性失血约1000 ml后心率加快、血压下降。",
               "此时最先发挥作用的代偿调节是",
               ["颈动脉窦压力感受器传入冲动减少", "肾素分泌减少", "心迷走神经紧张增强", "血管升压素分泌减少", "组织液生成增多"], "A",
               "<p>血压下降使压力感受器传入冲动减少，减压反射减弱，交感活动增强，这是最快的调节。</p>"),
            B("心脏的特殊传导系统和心肌",
              ["窦房结", "心房肌", "房室交界", "浦肯野纤维", "心室肌"],
              [("自律性最高的部位是", "A"),
               ("传导速度最慢的部位是", "C")],
              "<p>窦房结自律性最高；房室交界传导最慢，形成房室延搁。</p>"),
            X("影响动脉血压的因素有",
              ["每搏输出量", "心率", "外周阻力", "大动脉弹性"], "ABCD",
              "<p>搏出量、心率、外周阻力、大动脉弹性和循环血量与血管容量之比均影响动脉血压。</p>"),
            X("能使心输出量增加的因素有",
              ["心率适度加快", "心交感神经兴奋", "心室舒张末期容积增大", "心迷走神经兴奋"], "ABC",
              "<p>迷走神经兴奋使心率减慢、收缩力减弱，心输出量减少。</p>"),
        ]),
    ]),
    ("0020102", "生物化学", [
        ("002010201", "第一章", "蛋白质的结构与功能", [
            A1("组成人体蛋白质的氨基酸（甘氨酸除外）均属于",
               ["D-α-氨基酸", "L-α-氨基酸", "D-β-氨基酸", "L-β-氨基酸", "L-γ-氨基酸"], "B",
               "<p>人体蛋白质由20种氨基酸组成，除甘氨酸外均为L-α-氨基酸。</p>"),
            A1("蛋白质的α-螺旋属于",
               ["一级结构", "三级结构", "四级结构", "二级结构", "结构域"], "D",
               "<p>α-螺旋、β-折叠等是多肽链主链的局部构象，属二级结构。</p>"),
            A1("蛋白质变性时不发生改变的是",
               ["空间构象", "生物学活性", "溶解度", "黏度", "一级结构"], "E",
               "<p>变性破坏空间构象，不涉及肽键断裂，一级结构不变。</p>"),
            A2("男性，20岁，反复贫血，血涂片见镰刀状红细胞。",
               "其血红蛋白β链的异常是",
               ["第6位谷氨酸被缬氨酸取代", "第6位缬氨酸被谷氨酸取代", "α链缺失", "第146位组氨酸缺失", "珠蛋白合成减少"], "A",
               "<p>镰状细胞贫血是β链第6位谷氨酸被缬氨酸取代所致的分子病。</p>"),
            B("维系蛋白质结构的化学键",
              ["肽键", "氢键", "二硫键", "疏水作用", "离子键"],
              [("维系蛋白质一级结构的主要化学键是", "A"),
               ("维系蛋白质α-螺旋的主要化学键是", "B"),
               ("维系蛋白质三级结构最主要的作用力是", "D")],
              "<p>一级结构靠肽键；二级结构靠主链氢键；三级结构主要靠疏水作用。</p>"),
            X("蛋白质变性后可出现",
              ["生物学活性丧失", "溶解度降低", "肽键断裂", "易被蛋白酶水解"], "ABD",
              "<p>变性不断裂肽键；构象松散后更易被蛋白酶水解。</p>"),
        ]),
        ("002010202", "第二章", "糖代谢", [
            A1("糖酵解途径最重要的关键酶是",
               ["醛缩酶", "磷酸甘油酸激酶", "6-磷酸果糖激酶-1", "烯醇化酶", "乳酸脱氢酶"], "C",
               "<p>糖酵解关键酶为己糖激酶、6-磷酸果糖激酶-1和丙酮酸激酶，其中6-磷酸果糖激酶-1最重要。</p>"),
            A1("1分子葡萄糖经糖酵解净生成ATP的分子数是",
               ["1", "2", "3", "4", "5"], "B",
               "<p>糖酵解共生成4分子ATP，消耗2分子，净生成2分子。</p>"),
            A2("男孩，8岁，进食蚕豆后发生急性溶血。",
               "最可能缺乏的酶是",
               ["己糖激酶", "丙酮酸激酶", "葡萄糖-6-磷酸脱氢酶", "葡萄糖-6-磷酸酶", "磷酸果糖激酶"], "C",
               "<p>蚕豆病由葡萄糖-6-磷酸脱氢酶缺乏所致，NADPH生成不足。</p>"),
            B("糖代谢各途径的关键酶",
              ["己糖激酶", "丙酮酸羧化酶", "葡萄糖-6-磷酸脱氢酶", "糖原磷酸化酶", "糖原合酶"],
              [("磷酸戊糖途径的关键酶是", "C"),
               ("糖原分解的关键酶是", "D")],
              "<p>葡萄糖-6-磷酸脱氢酶是磷酸戊糖途径的关键酶，糖原磷酸化酶是糖原分解的关键酶。</p>"),
            X("糖异生的关键酶有",
              ["丙酮酸羧化酶", "磷酸烯醇式丙酮酸羧激酶", "果糖-1,6-二磷酸酶", "丙酮酸激酶"], "ABC",
              "<p>丙酮酸激酶是糖酵解的关键酶，不参与糖异生。</p>"),
            X("磷酸戊糖途径的生理意义有",
              ["提供NADPH", "提供5-磷酸核糖", "大量生成ATP", "维持红细胞内还原型谷胱甘肽"], "ABD",
              "<p>磷酸戊糖途径不是产能途径。</p>"),
        ]),
    ]),
    ("0020103", "病理学", [
        ("002010301", "第一章", "细胞和组织的适应与损伤", [
            A1("实质细胞体积增大引起的组织器官增大称为",
               ["增生", "肥大", "化生", "萎缩", "再生"], "B",
               "<p>肥大是细胞体积增大；增生是细胞数目增多。</p>"),
            A1("一种分化成熟的细胞被另一种分化成熟的细胞取代的过程称为",
               ["增生", "肥大", "化生", "再生", "机化"], "C",
               "<p>化生通常发生于同源细胞之间，如柱状上皮的鳞状上皮化生。</p>"),
            A1("细胞坏死的主要形态学标志是",
               ["细胞膜破裂", "胞质嗜酸性增强", "细胞核的变化", "线粒体肿胀", "内质网扩张"], "C",
               "<p>核固缩、核碎裂和核溶解是细胞坏死的主要形态学标志。</p>"),
            A2("男性，55岁，长期吸烟，支气管活检见柱状上皮被鳞状上皮取代。",
               "这种病变属于",
               ["鳞状上皮增生", "鳞状上皮化生", "肠上皮化生", "不典型增生", "原位癌"], "B",
               "<p>吸烟者支气管假复层纤毛柱状上皮易发生鳞状上皮化生。</p>"),
            B("坏死的类型",
              ["凝固性坏死", "液化性坏死", "干酪样坏死", "脂肪坏死", "纤维素样坏死"],
              [("心肌梗死属于", "A"),
               ("脑梗死属于", "B"),
               ("结核病的特征性坏死是", "C")],
              "<p>心肌梗死为凝固性坏死；脑组织坏死多为液化性坏死；干酪样坏死见于结核。</p>"),
            X("属于可逆性损伤的有",
              ["细胞水肿", "脂肪变", "玻璃样变", "坏死"], "ABC",
              "<p>细胞水肿、脂肪变、玻璃样变等变性是可逆性损伤；坏死不可逆。</p>"),
        ]),
        ("002010302", "第二章", "炎症", [
            A1("急性炎症早期浸润的炎细胞主要是",
               ["淋巴细胞", "浆细胞", "嗜酸性粒细胞", "中性粒细胞", "巨噬细胞"], "D",
               "<p>急性炎症早期（6～24小时）以中性粒细胞浸润为主。</p>"),
            A1("寄生虫感染时浸润的炎细胞主要是",
               ["中性粒细胞", "嗜酸性粒细胞", "淋巴细胞", "浆细胞", "肥大细胞"], "B",
               "<p>寄生虫感染和Ⅰ型超敏反应以嗜酸性粒细胞浸润为主。</p>"),
            A2("男性，20岁，转移性右下腹痛1天，切除的阑尾壁各层见大量中性粒细胞弥漫浸润。",
               "其病理诊断最可能是",
               ["急性单纯性阑尾炎", "急性蜂窝织炎性阑尾炎", "急性坏疽性阑尾炎", "慢性阑尾炎", "阑尾周围脓肿"], "B",
               "<p>阑尾壁全层中性粒细胞弥漫浸润为蜂窝织炎性阑尾炎。</p>"),
            B("炎症的类型",
              ["浆液性炎", "纤维素性炎", "化脓性炎", "出血性炎", "肉芽肿性炎"],
              [("白喉的假膜性炎属于", "B"),
               ("结核结节属于", "E")],
              "<p>假膜性炎是黏膜的纤维素性炎；结核结节是典型的肉芽肿性炎。</p>"),
            X("炎症的基本病理变化包括",
              ["变质", "渗出", "增生", "化生"], "ABC",
              "<p>炎症的基本病理变化是变质、渗出和增生。</p>"),
            X("属于炎症介质的有",
              ["胰岛素", "组胺", "前列腺素", "缓激肽"], "BCD",
              "<p>组胺、前列腺素、缓激肽均为常见炎症介质；胰岛素不是。</p>"),
        ]),
    ]),
    ("0020201", "内科学", [
        ("002020101", "第一章", "呼吸系统疾病", [
            A1("慢性阻塞性肺疾病最重要的危险因素是",
               ["空气污染", "吸烟", "职业粉尘", "感染", "遗传因素"], "B",
               "<p>吸烟是COPD最重要的环境危险因素。</p>"),
            A1("确定慢性阻塞性肺疾病持续气流受限的主要指标是",
               ["吸入支气管舒张剂后FEV₁/FVC＜0.70", "肺活量降低", "残气量增加", "动脉血氧分压降低", "胸片示肺透亮度增加"], "A",
               "<p>吸入支气管舒张剂后FEV₁/FVC＜0.70可确定持续气流受限。</p>"),
            A1("社区获得性肺炎最常见的病原体是",
               ["金黄色葡萄球菌", "肺炎克雷伯菌", "铜绿假单胞菌", "肺炎链球菌", "军团菌"], "D",
               "<p>肺炎链球菌是社区获得性肺炎最常见的病原体。</p>"),
            A2("男性，25岁，淋雨后寒战、高热，咳铁锈色痰。",
               "最可能的诊断是",
               ["肺炎链球菌肺炎", "葡萄球菌肺炎", "肺炎支原体肺炎", "肺结核", "肺脓肿"], "A",
               "<p>青壮年受凉后急性起病、寒战高热、铁锈色痰，是肺炎链球菌肺炎的典型表现。</p>"),
            B("支气管哮喘的常用药物",
              ["沙丁胺醇", "吸入布地奈德", "异丙托溴铵", "孟鲁司特", "茶碱"],
              [("缓解哮喘急性发作的首选药物是", "A"),
               ("控制哮喘气道炎症最有效的药物是", "B"),
               ("属于短效抗胆碱药的是", "C")],
              "<p>短效β₂受体激动剂缓解急性症状；吸入糖皮质激素是最有效的控制药物；异丙托溴铵为短效抗胆碱药。</p>"),
            X("支气管哮喘的临床特点有",
              ["固定不可逆的气流受限", "反复发作的喘息", "呼气相哮鸣音", "症状可自行或经治疗缓解"], "BCD",
              "<p>哮喘的气流受限多为可逆性；固定不可逆的气流受限是COPD的特点。</p>"),
        ]),
        ("002020102", "第二章", "循环系统疾病", [
            A1("急性心肌梗死后最早升高的心肌损伤标志物是",
               ["肌钙蛋白I", "肌酸激酶同工酶CK-MB", "肌红蛋白", "乳酸脱氢酶", "天冬氨酸转氨酶"], "C",
               "<p>肌红蛋白在起病后2小时内即升高，出现最早，但特异性较差。</p>"),
            A1("我国诊断高血压的血压标准是（未用降压药，非同日3次测量）",
               ["≥130/80 mmHg", "≥140/90 mmHg", "≥150/95 mmHg", "≥160/95 mmHg", "≥160/100 mmHg"], "B",
               "<p>收缩压≥140 mmHg和（或）舒张压≥90 mmHg可诊断高血压。</p>"),
            A2("男性，60岁，突发胸骨后压榨性疼痛2小时，心电图示Ⅱ、Ⅲ、aVF导联ST段弓背向上抬高。",
               "最可能的诊断是",
               ["急性前间壁心肌梗死", "急性下壁心肌梗死", "急性广泛前壁心肌梗死", "急性心包炎", "变异型心绞痛"], "B",
               "<p>Ⅱ、Ⅲ、aVF导联反映下壁，结合持续胸痛，诊断急性下壁心肌梗死。</p>"),
            B("冠心病的常用药物",
              ["硝酸甘油", "阿司匹林", "β受体阻滞剂", "血管紧张素转换酶抑制剂", "地高辛"],
              [("抑制血小板聚集、用于冠心病二级预防的是", "B"),
               ("舌下含服可迅速缓解心绞痛发作的是", "A")],
              "<p>阿司匹林抗血小板；硝酸甘油舌下含服1～2分钟起效。</p>"),
            X("急性心肌梗死的并发症有",
              ["乳头肌功能失调或断裂", "心脏破裂", "心室壁瘤", "栓塞"], "ABCD",
              "<p>四项均为急性心肌梗死的并发症，此外还有心肌梗死后综合征。</p>"),
            X("可使左心室后负荷（压力负荷）增加的疾病有",
              ["高血压", "主动脉瓣狭窄", "二尖瓣关闭不全", "主动脉瓣关闭不全"], "AB",
              "<p>瓣膜关闭不全增加的是容量负荷（前负荷）。</p>"),
        ]),
    ]),
    ("0020202", "外科学", [
        ("002020201", "第一章", "水、电解质代谢紊乱", [
            A1("外科患者最常见的缺水类型是",
               ["高渗性缺水", "低渗性缺水", "等渗性缺水", "水中毒", "继发性缺水"], "C",
               "<p>等渗性缺水在外科最常见，多见于消化液急性丧失。</p>"),
            A1("低钾血症最早出现的临床表现是",
               ["肌无力", "腹胀", "心律失常", "口苦", "反常性酸性尿"], "A",
               "<p>低钾血症最早的表现是肌无力，先出现于四肢肌。</p>"),
            A1("静脉补钾时每升输液中含钾量一般不宜超过",
               ["20 mmol", "30 mmol", "40 mmol", "60 mmol", "80 mmol"], "C",
               "<p>每升输液含钾不宜超过40 mmol（约相当于氯化钾3 g），且速度不宜过快。</p>"),
            A2("男性，40岁，幽门梗阻反复呕吐5天。",
               "最可能出现的酸碱平衡紊乱是",
               ["代谢性酸中毒", "低氯低钾性碱中毒", "呼吸性酸中毒", "呼吸性碱中毒", "高钾性酸中毒"], "B",
               "<p>大量丢失胃液中的H⁺、Cl⁻和K⁺，导致低氯低钾性碱中毒。</p>"),
            B("体液代谢紊乱的类型",
              ["高渗性缺水", "低渗性缺水", "等渗性缺水", "水中毒", "低钾血症"],
              [("失水多于失钠、血清钠高于150 mmol/L的是", "A"),
               ("失钠多于失水、血清钠低于135 mmol/L的是", "B"),
               ("水和钠成比例丧失、血清钠在正常范围的是", "C")],
              "<p>按失水与失钠的比例及血清钠浓度区分三种缺水。</p>"),
            X("高钾血症的治疗措施有",
              ["静脉注射10%葡萄糖酸钙", "输注5%碳酸氢钠溶液", "葡萄糖加胰岛素静脉输注", "静脉补钾"], "ABC",
              "<p>钙剂对抗心肌毒性，碳酸氢钠和葡萄糖加胰岛素促使K⁺转入细胞内。</p>"),
        ]),
        ("002020202", "第二章", "外科休克", [
            A1("各类休克共同的病理生理基础是",
               ["血压下降", "有效循环血容量锐减和组织灌注不足", "心率加快", "中心静脉压降低", "尿量减少"], "B",
               "<p>休克的共同基础是有效循环血容量锐减及组织灌注不足。</p>"),
            A1("反映休克患者组织灌注简单而可靠的指标是",
               ["血压", "脉率", "尿量", "神志", "皮肤温度"], "C",
               "<p>尿量是反映肾灌注、进而反映组织灌注的简便可靠指标。</p>"),
            A2("男性，30岁，车祸致脾破裂，血压80/60 mmHg，脉搏120次/分。",
               "首要的处理是",
               ["迅速补充血容量，同时做好手术准备", "立即应用升压药", "先观察生命体征变化", "应用大剂量糖皮质激素", "立即输注碳酸氢钠"], "A",
               "<p>失血性休克应在补充血容量的同时尽快手术止血。</p>"),
            B("休克的类型",
              ["低血容量性休克", "感染性休克", "心源性休克", "神经源性休克", "过敏性休克"],
              [("急性梗阻性化脓性胆管炎引起的休克属于", "B"),
               ("大面积急性心肌梗死引起的休克属于", "C")],
              "<p>胆道感染所致为感染性休克；心肌梗死所致为心源性休克。</p>"),
            X("低血容量性休克的临床表现有",
              ["颈静脉怒张", "皮肤苍白湿冷", "脉搏细速", "尿量减少"], "BCD",
              "<p>低血容量时颈静脉塌陷；颈静脉怒张提示心源性因素。</p>"),
            X("提示休克患者血容量不足的有",
              ["中心静脉压低于5 cmH₂O", "尿量少于25 ml/h", "中心静脉压高于15 cmH₂O", "颈静脉充盈怒张"], "AB",
              "<p>中心静脉压正常为5～10 cmH₂O；偏低且尿少提示血容量不足。</p>"),
        ]),
    ]),
    ("0020301", "医学伦理学", [
        ("002030101", "第一章", "医学伦理学的基本原则", [
            A1("要求医务人员不使患者受到不应有伤害的医学伦理原则是",
               ["尊重原则", "不伤害原则", "有利原则", "公正原则", "互助原则"], "B",
               "<p>不伤害原则要求避免使患者受到不应有的伤害。</p>"),
            A1("患者在充分了解病情和治疗方案后自主作出决定，主要体现了",
               ["尊重原则", "不伤害原则", "有利原则", "公正原则", "保密原则"], "A",
               "<p>尊重患者的自主权和知情同意权属于尊重原则。</p>"),
        ]),
        ("002030102", "第二章", "医患关系", [
            A1("萨斯-荷伦德模式中，适用于昏迷患者的医患关系模式是",
               ["主动-被动型", "指导-合作型", "共同参与型", "契约型", "信托型"], "A",
               "<p>昏迷、休克等患者无法参与决策，适用主动-被动型。</p>"),
            A1("慢性病患者最适宜的医患关系模式是",
               ["主动-被动型", "指导-合作型", "共同参与型", "命令-服从型", "家长型"], "C",
               "<p>慢性病患者能主动参与治疗，适用共同参与型。</p>"),
        ]),
    ]),
]

# The five subjects the random papers draw from (Constants.pageCode0101..0202).
EXAM_SUBJECTS = ["0020101", "0020102", "0020103", "0020201", "0020202"]
EXPECTED_MIX = {"A1": 5, "A2": 2, "B": 2, "X": 3}


# --------------------------------------------------------------------------
# Encryption
# --------------------------------------------------------------------------

def pad(text):
    raw = text.encode("utf-8")
    return raw + b" " * (-len(raw) % 16)


def encrypt(text):
    enc = Cipher(algorithms.AES(KEY), modes.ECB()).encryptor()
    return base64.b64encode(enc.update(pad(text)) + enc.finalize()).decode("ascii")


def decrypt(value):
    raw = base64.b64decode(value, validate=True)
    assert len(raw) % 16 == 0
    dec = Cipher(algorithms.AES(KEY), modes.ECB()).decryptor()
    return (dec.update(raw) + dec.finalize()).decode("utf-8")


def format_options(options):
    return "\n".join("%s%s%s" % (LETTERS[i], OPTION_SEP, o) for i, o in enumerate(options))


# --------------------------------------------------------------------------
# Build rows
# --------------------------------------------------------------------------

def build_rows():
    categories = []   # (cateNo, prefix, name, type)
    questions = []    # dicts with plain text
    bodies = []
    for cate_no, name in ROOTS:
        categories.append((cate_no, name, name, 2))
    for s_idx, (subj_no, subj_name, chapters) in enumerate(SUBJECTS):
        categories.append((subj_no, subj_name, subj_name, 3))
        pos = 0
        for chap_no, prefix, chap_name, qs in chapters:
            categories.append((chap_no, prefix, chap_name, 4))
            for q in qs:
                qid = len(questions) + 1
                year = YEARS[(pos + s_idx) % len(YEARS)]
                row = dict(id=qid, cateNo=chap_no, title=q["title"], comment=q["comment"],
                           type=2 if pos % 2 == 0 else 1, questionType=q["qt"],
                           year=year, tag=0, subject=subj_no)
                questions.append(row)
                for ask, options, answer in q["bodies"]:
                    bodies.append(dict(id=len(bodies) + 1, questionId=qid, cateNo=chap_no,
                                       askTitle=ask, options=format_options(options),
                                       answer=answer, year=year, n_options=len(options),
                                       qt=q["qt"]))
                pos += 1
    # Tags: the k-th question of 2014 gets bit [1,2,4,8][k%4], the k-th of 2015
    # bit [16,32,64,128][k%4]; every third one also gets the next bit.
    # Questions of 2012 and 2013 keep tag 0.
    seen = Counter()
    for q in questions:
        bits = TAG_BITS_BY_YEAR.get(q["year"])
        if bits:
            k = seen[q["year"]]
            seen[q["year"]] += 1
            q["tag"] = bits[k % 4]
            if k % 3 == 2:
                q["tag"] |= bits[(k + 1) % 4]
    return categories, questions, bodies


# --------------------------------------------------------------------------
# Checks
# --------------------------------------------------------------------------

def check_content(categories, questions, bodies):
    cate_types = {c[0]: c[3] for c in categories}
    assert len(cate_types) == len(categories), "duplicate cateNo"
    for no, t in cate_types.items():
        assert {2: 5, 3: 7, 4: 9}[t] == len(no), (no, t)
        if t == 3:
            assert cate_types.get(no[:5]) == 2, no
        if t == 4:
            assert cate_types.get(no[:7]) == 3, no
    body_by_q = defaultdict(list)
    for b in bodies:
        body_by_q[b["questionId"]].append(b)
    assert [q["id"] for q in questions] == list(range(1, len(questions) + 1))
    assert [b["id"] for b in bodies] == list(range(1, len(bodies) + 1))
    for q in questions:
        assert cate_types.get(q["cateNo"]) == 4, q["id"]
        assert q["questionType"] in ("A1", "A2", "B", "X")
        bs = body_by_q[q["id"]]
        assert 1 <= len(bs) <= 5, q["id"]
        if q["questionType"] == "B":
            assert 2 <= len(bs) <= 3, q["id"]
            assert len({b["options"] for b in bs}) == 1, q["id"]
        else:
            assert len(bs) == 1, q["id"]
        for b in bs:
            assert b["cateNo"] == q["cateNo"] and b["year"] == q["year"]
            letters = LETTERS[:b["n_options"]]
            if q["questionType"] == "X":
                assert b["n_options"] == 4, q["id"]
                assert 2 <= len(b["answer"]) <= 4, q["id"]
                assert "".join(sorted(set(b["answer"]))) == b["answer"], q["id"]
                assert set(b["answer"]) <= set(letters), q["id"]
            else:
                assert b["n_options"] == 5, q["id"]
                assert len(b["answer"]) == 1 and b["answer"] in letters, q["id"]
            for text in (b["askTitle"], b["options"]):
                assert text.strip() and "\r" not in text
        for text in (q["title"], q["comment"]):
            assert text.strip() and "\n" not in text
    for subj in EXAM_SUBJECTS:
        mix = Counter(q["questionType"] for q in questions if q["subject"] == subj)
        assert dict(mix) == EXPECTED_MIX, (subj, mix)
    for bit in (1, 2, 4, 8, 16, 32, 64, 128):
        n = sum(1 for q in questions if q["tag"] & bit)
        assert n >= 4, (bit, n)
    assert any(q["tag"] == 0 for q in questions)
    assert any(bin(q["tag"]).count("1") == 2 for q in questions)


def check_db(path, questions, bodies):
    con = sqlite3.connect(path)
    try:
        assert con.execute("SELECT ver FROM version").fetchall() == [(VERSION,)]
        assert con.execute("PRAGMA user_version").fetchone()[0] == USER_VERSION
        assert con.execute("SELECT count(*) FROM question").fetchone()[0] == len(questions) > 0
        # string-bound arguments, as the app binds them
        assert con.execute("SELECT count(*) FROM question WHERE id = ?", ("1",)).fetchone()[0] == 1
        assert con.execute("SELECT count(*) FROM category WHERE type = ? AND cateNo like ?",
                           ("3", "00201%")).fetchone()[0] == 3
        plain_q = {q["id"]: q for q in questions}
        plain_b = {b["id"]: b for b in bodies}
        for qid, title, comment in con.execute("SELECT id, title, comment FROM question"):
            for enc, text in ((title, plain_q[qid]["title"]), (comment, plain_q[qid]["comment"])):
                dec = decrypt(enc)
                assert dec.rstrip(" ") == text and len(dec.encode("utf-8")) % 16 == 0, qid
        for bid, ask, opts, ans in con.execute(
                "SELECT id, askTitle, options, answer FROM question_body"):
            b = plain_b[bid]
            assert decrypt(ask).rstrip(" ") == b["askTitle"], bid
            dec_opts = decrypt(opts)
            assert dec_opts.rstrip(" ") == b["options"], bid
            lines = [l for l in dec_opts.split("\n") if l.strip()]  # MiscUtils.splitNonBlankLines
            assert len(lines) == b["n_options"], bid
            assert ans == b["answer"], bid
        # every question has 1..5 bodies (ExamDao.trimQuestionIds)
        bad = con.execute("SELECT q.id FROM question q LEFT JOIN question_body b ON b.questionId = q.id "
                          "GROUP BY q.id HAVING count(b.id) NOT BETWEEN 1 AND 5").fetchall()
        assert not bad, bad
        bad = con.execute("SELECT b.id FROM question_body b JOIN question q ON q.id = b.questionId "
                          "WHERE b.cateNo <> q.cateNo OR b.year <> q.year").fetchall()
        assert not bad, bad
    finally:
        con.close()


# --------------------------------------------------------------------------
# Write
# --------------------------------------------------------------------------

def write_db(path, categories, questions, bodies):
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    try:
        con.executescript(SCHEMA)
        con.execute("INSERT INTO version (ver) VALUES (?)", (VERSION,))
        con.executemany("INSERT INTO category (cateNo, prefix, name, type) VALUES (?,?,?,?)",
                        categories)
        con.executemany(
            "INSERT INTO question (id, cateNo, title, comment, type, questionType, year, tag) "
            "VALUES (?,?,?,?,?,?,?,?)",
            [(q["id"], q["cateNo"], encrypt(q["title"]), encrypt(q["comment"]), q["type"],
              q["questionType"], q["year"], q["tag"]) for q in questions])
        con.executemany(
            "INSERT INTO question_body (id, questionId, cateNo, askTitle, options, answer, year) "
            "VALUES (?,?,?,?,?,?,?)",
            [(b["id"], b["questionId"], b["cateNo"], encrypt(b["askTitle"]), encrypt(b["options"]),
              b["answer"], b["year"]) for b in bodies])
        con.execute("PRAGMA user_version = %d" % USER_VERSION)
        con.commit()
        con.execute("VACUUM")
    finally:
        con.close()


def write_zip(db_path, zip_path):
    with open(db_path, "rb") as f:
        data = f.read()
    info = zipfile.ZipInfo(DB_NAME, date_time=ZIP_DATE)
    info.compress_type = zipfile.ZIP_DEFLATED
    info.create_system = 3                 # unix
    info.external_attr = 0o100644 << 16    # regular file, rw-r--r--
    tmp = zip_path + ".tmp"
    with zipfile.ZipFile(tmp, "w") as z:
        z.writestr(info, data, compress_type=zipfile.ZIP_DEFLATED, compresslevel=9)
    os.replace(tmp, zip_path)
    with zipfile.ZipFile(zip_path) as z:
        assert z.namelist() == [DB_NAME]
        assert z.read(DB_NAME) == data


def summary(categories, questions, bodies, zip_path):
    names = {c[0]: c for c in categories}
    print("key: %s" % KEY.decode())
    print("categories:")
    for no, prefix, name, t in categories:
        print("  %-10s type=%d prefix=%-6s name=%s" % (no, t, prefix, name))
    nb = Counter(b["questionId"] for b in bodies)
    print("questions per subject (questionType: questions/bodies):")
    for subj_no, subj_name, _ in SUBJECTS:
        qs = [q for q in questions if q["subject"] == subj_no]
        mix = Counter(q["questionType"] for q in qs)
        bmix = Counter()
        for q in qs:
            bmix[q["questionType"]] += nb[q["id"]]
        parts = ", ".join("%s %d/%d" % (t, mix[t], bmix[t]) for t in ("A1", "A2", "B", "X") if mix[t])
        print("  %s %s: ids %d-%d, %d questions, %d bodies, type2 %d  [%s]" % (
            subj_no, subj_name, qs[0]["id"], qs[-1]["id"], len(qs), sum(nb[q["id"]] for q in qs),
            sum(1 for q in qs if q["type"] == 2), parts))
    print("totals: %d questions, %d bodies, type2 %d, tag 0: %d" % (
        len(questions), len(bodies), sum(1 for q in questions if q["type"] == 2),
        sum(1 for q in questions if q["tag"] == 0)))
    print("by questionType:", dict(Counter(q["questionType"] for q in questions)))
    print("by year:", dict(sorted(Counter(q["year"] for q in questions).items())))
    print("tag bits (exam code = bit*10): questions / bodies / question ids")
    for bit in (1, 2, 4, 8, 16, 32, 64, 128):
        ids = [q["id"] for q in questions if q["tag"] & bit]
        print("  %4d: %2d / %2d  %s" % (bit, len(ids), sum(nb[i] for i in ids), ids))
    print("B questions:", ", ".join("%d (%d bodies)" % (q["id"], nb[q["id"]])
                                    for q in questions if q["questionType"] == "B"))
    ans = {b["questionId"]: b["answer"] for b in bodies}
    print("X questions:", ", ".join("%d=%s" % (q["id"], ans[q["id"]])
                                    for q in questions if q["questionType"] == "X"))
    print("zip: %s (%d bytes)" % (zip_path, os.path.getsize(zip_path)))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--repo", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", ".."))
    ap.add_argument("--keep-sqlite", metavar="PATH",
                    help="also keep a copy of the uncompressed database here")
    args = ap.parse_args()
    zip_path = os.path.join(args.repo, "src", "main", "assets", "postgraduate.zip")
    os.makedirs(os.path.dirname(zip_path), exist_ok=True)

    categories, questions, bodies = build_rows()
    check_content(categories, questions, bodies)
    with tempfile.TemporaryDirectory() as tmp:
        db_path = os.path.join(tmp, DB_NAME)
        write_db(db_path, categories, questions, bodies)
        check_db(db_path, questions, bodies)
        write_zip(db_path, zip_path)
        if args.keep_sqlite:
            with open(db_path, "rb") as src, open(args.keep_sqlite, "wb") as dst:
                dst.write(src.read())
    summary(categories, questions, bodies, zip_path)
    return 0


if __name__ == "__main__":
    sys.exit(main())
