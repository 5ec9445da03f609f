/*
 * The outer class has no members of its own and only groups MeuEnderecoObj, one saved client
 * address. It carries a nickname, street, district, postal code, city and state names, optional
 * coordinates and a nested Cidade record, and every field has only a getter.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Holds the saved-address type that address screens hand to EnderecoUtil.atualizarListaEnderecos.
 */
public class TratarEnderecoObj {

    public static class MeuEnderecoObj implements Serializable {
        private String id;
        private String cliente_id;
        private String apelido;
        private String endereco;
        private String complemento;
        private String bairro;
        private String cep;
        private String nome_cidade;
        private String nome_uf;
        /**
         * Boxed, so an address without coordinates reads null here rather than 0.
         */
        private Double lat;
        private Double lng;
        /**
         * City record with its own id and state id, kept next to the flat nome_cidade and nome_uf
         * strings.
         */
        private Cidade cidade;

        public String getId() {return id;}
        public String getCliente_id() {return cliente_id;}
        public String getApelido() {return apelido;}
        public String getEndereco() {return endereco;}
        public String getComplemento() {return complemento;}
        public String getBairro() {return bairro;}
        public String getCep() {return cep;}
        public String getNome_cidade() {return nome_cidade;}
        public String getNome_uf() {return nome_uf;}
        public Double getLat() {return lat;}
        public Double getLng() {return lng;}
        public Cidade getCidade() {return cidade;}

        public static class Cidade implements Serializable {
            private String id;
            private String nome_cidade;
            private String uf_id;

            public String getId() {return id;}
            public String getNome_cidade() {return nome_cidade;}
            public String getUf_id() {return uf_id;}
        }
    }
}
